/*
 * RelativeLayout that inflates four AttachmentImageView children from a layout and, once the first
 * layout is done, gives each a size of a quarter of the container's width and height. onMeasure
 * measures those children itself and then calls RelativeLayout's own measuring.
 */
package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralroren.cobrainstallatori.R;

public class VFPicsLayout extends RelativeLayout {

    private AttachmentImageView panoramicImage;
    private AttachmentImageView coverLessImage;
    private AttachmentImageView withCoverImage;
    private AttachmentImageView dongleInstalledImage;

    public VFPicsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VFPicsLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.vf_pics_layout, this, true);
        panoramicImage = (AttachmentImageView) contentView.findViewById(R.id.panoramicImage);
        coverLessImage = (AttachmentImageView) contentView.findViewById(R.id.coverLessImage);
        withCoverImage = (AttachmentImageView) contentView.findViewById(R.id.withCoverImage);
        dongleInstalledImage = (AttachmentImageView) contentView.findViewById(R.id.dongleInstalledImage);


        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so it runs only once; the new layout params below start another
                // layout pass that would otherwise fire it again.
                VFPicsLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Example: a container 800 wide and 600 high makes each image 200 by 150. Each
                // image gets its own params object with no RelativeLayout rules or margins set.
                LayoutParams layoutParams = new LayoutParams(VFPicsLayout.this.getWidth() / 4, VFPicsLayout.this.getHeight() / 4);
                panoramicImage.setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(VFPicsLayout.this.getWidth() / 4, VFPicsLayout.this.getHeight() / 4);
                coverLessImage.setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(VFPicsLayout.this.getWidth() / 4, VFPicsLayout.this.getHeight() / 4);
                withCoverImage.setLayoutParams(layoutParams);

                layoutParams = new LayoutParams(VFPicsLayout.this.getWidth() / 4, VFPicsLayout.this.getHeight() / 4);
                dongleInstalledImage.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int childCount = getChildCount();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int withSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //measure the panoramic image

        measureChild(panoramicImage, 200, 200);
        measureChild(coverLessImage, widthMeasureSpec / 4, heightMeasureSpec / 4);
        measureChild(withCoverImage, widthMeasureSpec / 4, heightMeasureSpec / 4);
        measureChild(dongleInstalledImage, widthMeasureSpec / 4, heightMeasureSpec / 4);

        // RelativeLayout measures every child again here, so the sizes it gives are the ones that
        // end up being used.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


}
