/*
 * Backs a list of attachment rows: one row per AttachedDocument plus, when enabled, a trailing row
 * that asks the caller to add a document. Each row type implements Item and renders itself, and
 * getView only delegates to the item at the position. Documents are also kept in a map keyed by
 * their requested description, which the setters use to find and change them. Rows and map share
 * the same document objects, so changes show on the next refresh. Taps on images, damage type
 * changes and taps on the add row go to listeners the caller sets.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AttachmentImageView;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments.exception.DBFilesystemException;
import com.ralroren.cobrainstallatori.model.datacollection.attachment.DamageType;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocument;
import com.ralroren.cobrainstallatori.model.datacollection.validate.AttachedDocumentType;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttachmentsListAdapter extends BaseAdapter {

	/**
	 * Keyed by requested document description; a repeated description replaces the map entry while
	 * both rows stay in itemsList.
	 */
	private Map<String, AttachedDocument> attachmentsMap;

	/**
	 * Rows in display order; the add icon, when present, sits after the attachments added before
	 * it.
	 */
	private ArrayList<Item> itemsList;
	private LayoutInflater mInflater;
	private OnClickTakePictureButtonListener onClickTakePictureButtonListener;
	private OnChangeDamageTypeListener onChangeDamageTypeListener;
	private OnClickAddNewItemListener onClickAddNewItemListener;

	/**
	 * isShowAddNewButton is the wanted state and addNewButtonAdded whether the icon row is in
	 * itemsList now; keeping both stops the icon being added twice.
	 */
	private boolean isShowAddNewButton = true;
	private boolean addNewButtonAdded = false;

	private Context context;

	public interface OnClickTakePictureButtonListener {
		void onClick(AttachedDocument attachedDocument);
	}

	public interface OnChangeDamageTypeListener {
		void onClick(AttachedDocument attachedDocument);
	}

	public interface OnClickAddNewItemListener {
		void onClick();
	}

	public AttachmentsListAdapter(Context context) {
		this.itemsList = new ArrayList<Item>();
		this.attachmentsMap = new HashMap<String, AttachedDocument>();
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		return itemsList.size();
	}

	@Override
	public int getViewTypeCount() {
		// Two view types matching the RowType ordinals that each Item returns, so a recycled view
		// is only handed to a row with the same layout.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public Item getItem(int position) {
		return itemsList.get(position);
	}

	public AttachedDocument getAttachedDocument(String requestedDocumentDescription) {
		return attachmentsMap.get(requestedDocumentDescription);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the end, so if the add icon is already present the new row comes after it.
	 */
	public void addAttachmentItem(AttachedDocument requestedAttachedDocument) {
		Item newItem = new AttachmentItem(requestedAttachedDocument);
		itemsList.add(newItem);
		attachmentsMap.put(requestedAttachedDocument.getRequestedDocumentDescription(), requestedAttachedDocument);
	}

	private void addNewItemAdder() {
		itemsList.add(new AddItemIcon());
		addNewButtonAdded = true;
	}

	private void removeNewItemAdder() {
		// NOTA: elimino il bottone per l'aggiunta di un nuovo documento
		for (int i = itemsList.size() - 1; i >= 0; i--) {
			if (itemsList.get(i) instanceof AddItemIcon) {
				itemsList.remove(i);
				break;
			}
		}
		addNewButtonAdded = false;
	}

	public void showNewItemAdder() {
		isShowAddNewButton = true;
		// Adds and refreshes only when the icon is absent, so repeated calls change nothing.
		if (!addNewButtonAdded) {
			addNewItemAdder();
			notifyDataSetChanged();
		}
	}

	public void hideNewItemAdder() {
		isShowAddNewButton = false;
		if (addNewButtonAdded) {
			removeNewItemAdder();
			notifyDataSetChanged();
		}
	}

	public void updateView() {
		// Re-adds the icon if it should be shown and is missing, then refreshes in every case.
		if (isShowAddNewButton && !addNewButtonAdded){
			addNewItemAdder();
			addNewButtonAdded = true;
		}
		notifyDataSetChanged();
	}

	public void setItemChecked(String requestedDocumentDescription, boolean fgChecked) {
		// The description must have been added through addAttachmentItem, otherwise the lookup
		// returns null.
		getAttachedDocument(requestedDocumentDescription).setChecked(fgChecked);
	}

	public void setAttachmentDamageType(String requestedDocumentDescription, DamageType damageType) {
		getAttachedDocument(requestedDocumentDescription).setDamageType(damageType);
	}

	public void setIsAttachmentFormServer(String requestedDocumentDescription, boolean isFormServer) {
		getAttachedDocument(requestedDocumentDescription).setFromServer(isFormServer);
		// A server copy is also marked checked; passing false leaves the checked flag as it was.
		if (isFormServer)
			getAttachedDocument(requestedDocumentDescription).setChecked(true);

		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		return item.getView(position, mInflater, convertView, parent);
	}

	private void fillDamageTypeAdapter(DamageTypeAdapter adapter) {
		// Fills in enum declaration order, which fixes each type's spinner position.
		for (DamageType damageType : DamageType.values()) {
			adapter.add(damageType);
		}
	}

	/* INNER CLASS */
	enum RowType {
		ATTACHMENT_ITEM, ADD_ITEM_ICON
	}

	interface Item {
		int getViewType();

		View getView(int position, LayoutInflater inflater, View convertView, ViewGroup parent);
	}

	/**
	 * Row for one attached document, showing its image state and, for damage documents, a damage
	 * type spinner.
	 */
	class AttachmentItem implements Item {

		private AttachedDocument attachedDocument;

		public AttachmentItem(AttachedDocument attachment) {
			this.attachedDocument = attachment;
		}

		@Override
		public int getViewType() {
			return RowType.ATTACHMENT_ITEM.ordinal();
		}

		public AttachedDocument getAttachedDocument() {
			return attachedDocument;
		}

		@Override
		public View getView(int position, LayoutInflater inflater, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.attachment_list_row, null);
				holder = new ViewHolder();
				holder.attachmentImageView = (AttachmentImageView) convertView.findViewById(R.id.attachmentImageView);
				holder.damageTypeContainer = (ViewGroup) convertView.findViewById(R.id.damageTypeContainer);
				holder.damageTypeSpinner = (Spinner) convertView.findViewById(R.id.damageTypeSpinner);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The title is the description with its first letter capitalized; required documents
			// get a trailing asterisk.
			String imagetitle = StringUtils.capitalizeFirstLetter(attachedDocument.getRequestedDocumentDescription().trim());

			if (attachedDocument.isRequestedDocument())
				imagetitle += " *";

			holder.attachmentImageView.setTitle(imagetitle);

			// Server documents show a placeholder; local ones show the stored image only once
			// checked, and a reset view otherwise, which clears whatever a recycled view still
			// showed.
			if (attachedDocument.isFromServer()) {
				holder.attachmentImageView.showPlaceHolder();
			} else {
				if (attachedDocument.isChecked()) {
					String imgPath = AttachmentsHelper.getStoredImagePath(attachedDocument.getOperationCode(), attachedDocument.getFileName());
					holder.attachmentImageView.displayImage(imgPath);
				}
				else {
					holder.attachmentImageView.reset();
				}
			}

			holder.attachmentImageView.setOnClickImageListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickTakePictureButtonListener.onClick(attachedDocument);
				}
			});

			if (attachedDocument.getType().equals(AttachedDocumentType.DAMAGE)) {
				holder.damageTypeContainer.setVisibility(View.VISIBLE);
				// A new spinner adapter holding every DamageType is built on each bind, and the
				// selection is set from the document before the listener is attached.
				DamageTypeAdapter damageTypeSpinnerAdapter = new DamageTypeAdapter(context, R.layout.standard_spinner_item);
				fillDamageTypeAdapter(damageTypeSpinnerAdapter);
				holder.damageTypeSpinner.setAdapter(damageTypeSpinnerAdapter);
				holder.damageTypeSpinner.setSelection(damageTypeSpinnerAdapter.getPosition(attachedDocument.getDamageType()));

				holder.damageTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Stores the chosen type on the shared document, writes it through
						// DBFilesystemUtility and only logs a failure, then notifies the listener
						// if one is set.
						attachedDocument.setDamageType((DamageType) parent.getItemAtPosition(position));

						try {
							DBFilesystemUtility.writeAttachmentDamageFile(view.getContext(), attachedDocument);
						} catch (DBFilesystemException dbfse) {
							Log.e("getView", dbfse.getLocalizedMessage(), dbfse);
						}

						if (onChangeDamageTypeListener != null)
							onChangeDamageTypeListener.onClick(attachedDocument);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}
			else {
				// Hidden for other document types so a recycled damage row does not keep its
				// spinner.
				holder.damageTypeContainer.setVisibility(View.GONE);
			}

			return convertView;
		}

		private final class ViewHolder {
			AttachmentImageView attachmentImageView;
			ViewGroup damageTypeContainer;
			Spinner damageTypeSpinner;
		}

	}

	/**
	 * Row that calls onClickAddNewItemListener, if set, when tapped.
	 */
	class AddItemIcon implements Item {

		public AddItemIcon() {

		}

		@Override
		public int getViewType() {
			return RowType.ADD_ITEM_ICON.ordinal();
		}

		@Override
		public View getView(int position, LayoutInflater inflater, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_image_box, null);
				LogWrapper.d("View type ------> :" + getViewType());
				holder = new ViewHolder();
				holder.adjustDamageHeightHackView = convertView.findViewById(R.id.adjustDamageHeightHackView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// At an odd position whose previous row is a damage attachment the extra view is
			// shown, e.g. position 3 checks row 2; position 0 never looks back, so index -1 is not
			// read. The cast relies on the row before the icon being an attachment.
			if ((position + 1) % 2 == 0) {
				if (((AttachmentItem) getItem(position - 1)).getAttachedDocument().getType().equals(AttachedDocumentType.DAMAGE)) {
					holder.adjustDamageHeightHackView.setVisibility(View.VISIBLE);
				}
				else {
					holder.adjustDamageHeightHackView.setVisibility(View.GONE);
				}
			}
			else {
				holder.adjustDamageHeightHackView.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onClickAddNewItemListener != null)
						onClickAddNewItemListener.onClick();
				}
			});

			return convertView;
		}

		private final class ViewHolder {
			View adjustDamageHeightHackView;
		}

	}

	public void setOnClickTakePictureButtonListener(OnClickTakePictureButtonListener onClickTakePictureButtonListener) {
		this.onClickTakePictureButtonListener = onClickTakePictureButtonListener;

	}

	public void setOnChangeDamageTypeListener(OnChangeDamageTypeListener onChangeDamageTypeListener) {
		this.onChangeDamageTypeListener = onChangeDamageTypeListener;
	}

	public void setOnClickAddNewItemListener(OnClickAddNewItemListener onClickAddNewItemListener) {
		this.onClickAddNewItemListener = onClickAddNewItemListener;
	}

	/**
	 * Built from the map, so order follows the HashMap rather than the rows, and documents sharing
	 * a description appear once; the list is new but holds the same document objects.
	 */
	public ArrayList<AttachedDocument> getItemsList() {
		ArrayList<AttachedDocument> listCopy = new ArrayList<AttachedDocument>();
		for (Map.Entry<String, AttachedDocument> e : attachmentsMap.entrySet()) {
			@SuppressWarnings("unused")
			String key = e.getKey();
			listCopy.add(e.getValue());
		}
		return listCopy;
	}

	/**
	 * Returns the map itself, so changes made by the caller affect the adapter.
	 */
	public Map<String, AttachedDocument> getAttachmentsMap() {
		return attachmentsMap;
	}
}
