/*
 * Tile for one photo attachment: a title above an image button. The XML constructor copies styled
 * attributes into fields and only then calls init, which inflates the layout and applies them
 * (title, separator margin, starting drawable). The one-argument constructor skips attributes, so
 * those fields keep their defaults. Afterwards displayImage, reset, showPlaceHolder and setLocked
 * swap the image content, and isImgChoosed records whether a real photo is shown. The operation
 * code and picture type are only stored and returned for the caller.
 */
package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.io.File;

public class AttachmentImageView extends LinearLayout {

    /**
     * Which side of the image container gets a small margin. The ids are the integer values the
     * img_separator_position attribute supplies.
     */
    enum ImgSeparatorPosition {
        NONE(0),
        LEFT(1),
        RIGHT(2);

        private final int id;

        ImgSeparatorPosition(int id) {
            this.id = id;
        }

        /**
         * Linear search over the constants. An id with no match, such as 3, throws
         * IllegalArgumentException, which surfaces from the XML constructor while the layout is
         * inflated.
         */
        static ImgSeparatorPosition fromId(int id) {
            for (ImgSeparatorPosition type : values()) {
                if (type.id == id) return type;
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Separator width in dp, converted to pixels in init. Casting to int when it becomes a margin
     * drops any fractional pixel.
     */
    private static final int IMG_SEPARATOR_SIZE = 2;

    private TextView title;
    private ImageButton image;
    private String titleString;
    private OnClickListener onClickImageListener;
    /**
     * True shows the add-photo drawable. False shows openCameraDrawable inset by
     * openCameraImgPadding on all four sides.
     */
    private boolean isAddPhoto;
    private int openCameraImgPadding;
    private Drawable openCameraDrawable;
    private long operationCode;
    private ImgSeparatorPosition imgSeparatorPosition = ImgSeparatorPosition.NONE;
    private PictureType pictureType;
    /**
     * Set by displayImage, cleared by reset and showPlaceHolder, and directly overridable through
     * setImgChoosed.
     */
    private boolean isImgChoosed;
    private boolean locked;

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.attachment_image_view, this, true);

        title = view.findViewById(R.id.attachmentTitle);

        // Null when built without attributes or when the attribute is absent; the layout's own
        // text then stays.
        if (titleString != null) {
            title.setText(titleString);
        }

        float imgSeparatorSizePx = ViewUtils.convertDpToPixel(IMG_SEPARATOR_SIZE, context);

        // NONE, the default, leaves the container's margins as the layout defines them.
        switch (imgSeparatorPosition) {
            case RIGHT:
                RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.imageContainer).getLayoutParams();
                rightLayoutParams.setMargins(0, 0, (int) imgSeparatorSizePx, 0);
                break;
            case LEFT:
                RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.imageContainer).getLayoutParams();
                leftLayoutParams.setMargins((int) imgSeparatorSizePx, 0, 0, 0);
                break;
        }

        image = view.findViewById(R.id.attachmentImage);

        if (isAddPhoto) {
            image.setImageResource(R.drawable.add_photo_selector);
        } else {
            // The padding is applied as margins on the image inside its RelativeLayout parent, so
            // the whole button shrinks within the tile.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            layoutParams.setMargins(openCameraImgPadding, openCameraImgPadding, openCameraImgPadding, openCameraImgPadding);
            image.setImageDrawable(openCameraDrawable);
        }

        // The wrapper reads the field on every tap, so a listener set after init still takes
        // effect, and a null listener makes taps do nothing.
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickImageListener != null) {
                    onClickImageListener.onClick(v);
                }
            }
        });
    }

    public AttachmentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes must be read before init because init consumes them. Recycling in finally
        // returns the TypedArray even when fromId throws.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AttachmentsImageView);

        try {
            CharSequence titleText = arr.getString(R.styleable.AttachmentsImageView_attachment_title);

            if (titleText != null) {
                titleString = titleText.toString();
            }

            isAddPhoto = arr.getBoolean(R.styleable.AttachmentsImageView_is_add_photo, false);

            openCameraDrawable = arr.getDrawable(R.styleable.AttachmentsImageView_open_camera_drawable);

            openCameraImgPadding = arr.getDimensionPixelSize(R.styleable.AttachmentsImageView_open_camera_img_padding, 0);

            // The default 0 maps to NONE.
            int imgSeparatorId = arr.getInt(R.styleable.AttachmentsImageView_img_separator_position, 0);
            imgSeparatorPosition = ImgSeparatorPosition.fromId(imgSeparatorId);
        } finally {
            arr.recycle();
        }

        init(context);
    }

    public AttachmentImageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Both Glide caches are bypassed, so a file rewritten at the same path is read again rather
     * than served from cache. centerCrop fills the button. The load completes asynchronously, but
     * the flag below is set as soon as the request is issued.
     */
    public void displayImage(String imagePath) {
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(image)
                .load(new File(imagePath))
                .diskCacheStrategy(DiskCacheStrategy.NONE))
                .skipMemoryCache(true))
                .centerCrop())
                .into(image);
        isImgChoosed = true;
    }

    public void reset() {
        // Fresh full-size params drop any margins set in init for the open-camera inset. The
        // add-photo drawable is then centred without scaling.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(layoutParams);
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setImageResource(R.drawable.add_photo_selector);
        isImgChoosed = false;
    }

    /**
     * Same size and scale reset as reset, but with the bt_pics drawable. The tile still counts as
     * having no chosen image.
     */
    public void showPlaceHolder(){
        RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(layoutParams);
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setImageResource(R.drawable.bt_pics);
        isImgChoosed = false;
    }

    public String getTitle() {
        return titleString;
    }

    public void setTitle(String title) {
        this.titleString = title;
        this.title.setText(title);
    }

    public void setOnClickImageListener(OnClickListener onClickImageListener) {
        this.onClickImageListener = onClickImageListener;
    }

    public long getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(long operationCode) {
        this.operationCode = operationCode;
    }

    public PictureType getPictureType() {
        return pictureType;
    }

    public void setPictureType(PictureType pictureType) {
        this.pictureType = pictureType;
    }

    public boolean isImgChoosed() {
        return isImgChoosed;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Locking shows bt_pics and stops taps. Unlocking only stores false, so the caller must
     * restore the image and clickability itself.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (locked){
            image.setImageResource(R.drawable.bt_pics);
            image.setClickable(false);
        }
    }

    public void setImgChoosed(boolean imgChoosed) {
        isImgChoosed = imgChoosed;
    }
}
