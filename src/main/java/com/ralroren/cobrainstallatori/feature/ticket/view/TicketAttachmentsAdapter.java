/*
 * Backs a list of ticket attachment slots, each shown as an AttachmentImageView. initAdapter
 * builds one TicketAttachedDocument per slot, named by TicketFragmentPresenter.getAttachmentName.
 * Each document is stored both in an ordered list used for display and in a map keyed by its
 * requested description used for lookups, and addItem keeps the two in step. Tapping a slot's
 * image forwards the document and its position to the registered listener, and displayImage later
 * flags a slot so that getView loads its stored image.
 */
package com.ralroren.cobrainstallatori.feature.ticket.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AttachmentImageView;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments.AttachmentsHelper;
import com.ralroren.cobrainstallatori.feature.ticket.presenter.TicketFragmentPresenter;
import com.ralroren.cobrainstallatori.model.datacollection.PictureType;
import com.ralroren.cobrainstallatori.model.ticket.TicketAttachedDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TicketAttachmentsAdapter extends BaseAdapter {

    public interface OnClickTakePictureButtonListener {
        void onClick(TicketAttachedDocument document, int position);
    }

    private LayoutInflater mInflater;
    private Context context;

    /**
     * Holds the display order; the positions passed to getView and to the click listener index
     * this list.
     */
    private ArrayList<TicketAttachedDocument> itemsList = new ArrayList<>();
    /**
     * Keyed by requested description. With a duplicate description, the map keeps only the last
     * document while the list keeps both.
     */
    private Map<String, TicketAttachedDocument> attachmentsMap = new HashMap<>();
    private OnClickTakePictureButtonListener onClickTakePictureButtonListener;

    public TicketAttachmentsAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public TicketAttachedDocument getItem(int position) {
        return itemsList.get(position);
    }

    public TicketAttachedDocument getTicketAttachedDocument(String documentDescription) {
        return attachmentsMap.get(documentDescription);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class ViewHolder {
        AttachmentImageView attachmentImageView;
    }

    private void addItem(TicketAttachedDocument document) {
        itemsList.add(document);
        attachmentsMap.put(document.getRequestedDocumentDescription(), document);
    }

    /**
     * Replaces both collections instead of clearing them, so a map returned earlier by
     * getAttachmentsMap is left unchanged. savedAttachmentsImgPaths must hold at least
     * numberOfAttachments entries, and a non-null entry marks that slot to show its image. With
     * zero attachments the adapter is left empty.
     */
    public void initAdapter(int numberOfAttachments, String[] savedAttachmentsImgPaths) {
        itemsList = new ArrayList<>();
        attachmentsMap = new HashMap<>();
        int attachmentIndex = 0;
        while (attachmentIndex < numberOfAttachments) {
            TicketAttachedDocument ticketAttachedDocument = new TicketAttachedDocument(
                    TicketFragmentPresenter.getAttachmentName(attachmentIndex));
            // The file name is the description itself, and getView builds the stored image path
            // from it.
            ticketAttachedDocument.setFileName(ticketAttachedDocument.getRequestedDocumentDescription());

            if (savedAttachmentsImgPaths[attachmentIndex] != null) {
                ticketAttachedDocument.setDisplayImage(true);
            }
            TicketAttachmentsAdapter.this.addItem(ticketAttachedDocument);
            attachmentIndex++;
        }

        notifyDataSetChanged();
    }

    public void displayImage(String documentDescription) {
        TicketAttachedDocument ticketAttachedDocument = getTicketAttachedDocument(documentDescription);
        // The description must be one added by initAdapter: an unknown one returns null from the
        // map, and this call then throws NullPointerException.
        ticketAttachedDocument.setDisplayImage(true);
        notifyDataSetChanged();
    }

    public int getItemPosition(String documentDescription) {
        // Scans linearly for the first match and returns -1 when no item has that description.
        int position = -1;
        for (int i = 0; i < itemsList.size(); i++) {
            if (itemsList.get(i).getRequestedDocumentDescription().equals(documentDescription)) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Recycled rows reuse the holder stored in their tag, and only new rows inflate the
        // layout.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ticket_attachment_item, null);
            holder.attachmentImageView = (AttachmentImageView) convertView.findViewById(R.id
                    .attachmentImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TicketAttachedDocument ticketAttachedDocument = itemsList.get(position);

        // Flagged rows load the stored ticket image for the document's file name with the
        // TICKET_IMG extension appended. Other rows are reset, so a recycled view does not keep a
        // previous row's image.
        if (ticketAttachedDocument.isDisplayImage()) {
            holder.attachmentImageView.displayImage(AttachmentsHelper.getStoredTicketImgPath(ticketAttachedDocument
                    .getFileName()) + PictureType.TICKET_IMG.getFileExt());
        } else {
            holder.attachmentImageView.reset();
        }

        // A fresh listener is set on every bind so that the captured document and position match
        // this row. The click listener must be registered before any tap.
        holder.attachmentImageView.setOnClickImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTakePictureButtonListener.onClick(ticketAttachedDocument, position);
            }
        });
        return convertView;
    }

    public void setOnClickTakePictureButtonListener(OnClickTakePictureButtonListener onClickTakePictureButtonListener) {
        this.onClickTakePictureButtonListener = onClickTakePictureButtonListener;
    }

    public ArrayList<TicketAttachedDocument> getItemsList() {
        ArrayList<TicketAttachedDocument> results = new ArrayList<>();
        // Built from the map rather than the list, so the order follows HashMap iteration and need
        // not match display order. Documents sharing a description appear only once.
        for (Map.Entry<String, TicketAttachedDocument> entry : attachmentsMap.entrySet()) {
            String key = entry.getKey();
            results.add(entry.getValue());
        }
        return results;
    }

    /**
     * Returns the live map, which initAdapter later replaces rather than modifies.
     */
    public Map<String, TicketAttachedDocument> getAttachmentsMap() {
        return attachmentsMap;
    }
}
