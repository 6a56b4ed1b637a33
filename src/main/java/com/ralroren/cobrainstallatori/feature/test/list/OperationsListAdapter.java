package com.ralroren.cobrainstallatori.feature.test.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralroren.cobrainstallatori.model.CheckModel;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.model.phases.Command;
import com.ralroren.cobrainstallatori.model.phases.Phase;
import com.ralroren.cobrainstallatori.utils.DateUtils;
import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Rows are Header and OperationListItem objects mixed in one map: operations are keyed by their
 * operation code, headers by the Date of the first operation of their day. itemsList is a
 * positional copy of the map values.
 */
public class OperationsListAdapter extends BaseAdapter {
    private Date selectedDate;

    private static final String TAG = OperationsListAdapter.class.toString();

    /*
     * Use a LinkedHashMap to maintain insert ordering
     * In this way when we iterate on LinkedHashMap.values(), we get the items added
     * to the map according the order we used to insert items with their keys
     */
    private LinkedHashMap<Object, Item> itemsMap = new LinkedHashMap<Object, Item>();

    /*
     * An array list for sequential access to items
     */
    private ArrayList<Item> itemsList = new ArrayList<Item>();

    private LayoutInflater mInflater;

    private OnDataReadyListener onDataReadyListener;

    public OperationsListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void notifyDataSetOrderChanged() {
        // The copy must be rebuilt after every map change, because getItem indexes itemsList while
        // getCount reads the map size.
        itemsList = new ArrayList<>(itemsMap.values());
        notifyDataSetChanged();
    }

    public void addOperation(IFilterableElement iFilterableElement, boolean alternateColor) {
        Operation operation = (Operation) iFilterableElement;
        OperationListItem opItem = new OperationListItem(operation, alternateColor);
        // Adding an operation code that is already present replaces its row but keeps the row's
        // original position, since LinkedHashMap keeps insertion order on re-put.
        itemsMap.put(operation.getOperationCode(), opItem);
        notifyDataSetOrderChanged();
    }

    public void updateOperationLastCommand(Long operationCode, int checkNumber, String phaseId, Integer sequence, Command.Status status) {

            // Unknown codes are ignored.
            if (itemsMap.get(operationCode) == null) {
                return;
            }

            // The cast holds because operation keys never match header keys, which are Dates.
            Operation operation = ((OperationListItem) itemsMap.get(operationCode)).getOperation();

            Phase lastWorkedPhase = null;

            // Unless all three values are given, the operation's last worked phase is cleared to
            // null.
            if (phaseId != null && sequence != null && status != null) {
                lastWorkedPhase = new Phase();
                Command command = new Command();
                command.setStatus(status);
                lastWorkedPhase.setCommand(command);
                lastWorkedPhase.setPhaseId(phaseId);
                lastWorkedPhase.setSequence(sequence);
                CheckModel checkModel = new CheckModel();
                checkModel.setNumber(checkNumber);
                lastWorkedPhase.setCheckModel(checkModel);
            }

            operation.setLastWorkedPhase(lastWorkedPhase);
            // The operation is changed in place and the row set stays the same, so itemsList does
            // not need rebuilding.
            notifyDataSetChanged();

    }

    public int getSelectedHeaderPosition() {
        if (selectedDate != null) {
            return getHeaderPosition(selectedDate);
        }
        LogWrapper.w(TAG, "selectedDate is null!");
        return -1;
    }

    public void setItems(List<IFilterableElement> operationList) {
        setItems(operationList, null);
    }

    /**
     * Prepares the adapter with items from input collection.
     * Disjoins items on the base of their date. Thus it sorts them in ascending date order
     * and inserts a header before the first item of each day. Data are created and added to the itemsMap
     * accordingly.
     *
     * @param date date used to pick the highlighted header
     **/
    public void setItems(List<IFilterableElement> operationList, Date date) {
        // A null list leaves the map empty and returns without calling the data-ready listener.
        itemsMap.clear();

        if(operationList == null) {
            notifyDataSetOrderChanged();
            return;
        }

        // This sorts the caller's list in place. Every element must be an Operation with a
        // non-null date.
        Collections.sort(operationList, new Comparator<IFilterableElement>() {
            @Override
            public int compare(IFilterableElement op1, IFilterableElement op2) {
                return ((Operation)op1).getDate().compareTo(((Operation)op2).getDate());
            }
        });

        LocalDate lastEnqueueOpAtLocalDate = null;
        selectedDate = null;
        boolean alternateColor = false;
        // i counts headers and operations alike, so each header stores its own row index. For two
        // operations on one day and one on the next: header at 0, operations at 1 and 2, header at
        // 3, operation at 4.
        int i = 0;

        for (IFilterableElement iFilterableElement : operationList) {

            Operation operation = (Operation)iFilterableElement;
            // LocalDate is built in the default time zone, so day grouping follows the device's
            // zone.
            LocalDate opAtLocalDate = new LocalDate(operation.getDate().getTime());

            if (lastEnqueueOpAtLocalDate == null
                    || opAtLocalDate.compareTo(lastEnqueueOpAtLocalDate) != 0) {
                // insert an header only if the header hasn't been already inserted
                boolean highlight = false;

                // calculate select date ID to show a highlighted header on list
                if (selectedDate == null && date != null && DateUtils.isTheSameOrAfter(date, operation.getDate())) {
                    selectedDate = operation.getDate();
                    highlight = true;

                }

                itemsMap.put(operation.getDate(), new Header(operation.getDate(), i++, highlight));
            }

            // Each call rebuilds itemsList and notifies the list.
            addOperation(operation, alternateColor);
            i++;
            // The colour flips per operation, not per day, so alternation runs on across headers.
            alternateColor ^= true;
            lastEnqueueOpAtLocalDate = opAtLocalDate;
        }
        notifyDataSetOrderChanged();

        if (onDataReadyListener != null) {
            onDataReadyListener.dataReadyListener();
        }
    }

    /**
     * Returns the stored row index of the first header on the same day, or -1 for null or no
     * match.
     */
    public int getHeaderPosition(Date opDateTime) {
        if(opDateTime == null) return -1;
        for (Item item : itemsList) {
            if (item instanceof Header) {
                final Header header = (Header) item;

                if (DateUtils.isSameDay(opDateTime, header.getDate())) {
                    return header.getPosition();
                }
            }
        }

        LogWrapper.w(OperationsListAdapter.class.toString(), "Header with dateTime " + opDateTime + " not found");
        return -1;
    }

    /**
     * Clear items **/
    public void clearItems() {
        itemsMap.clear();

        notifyDataSetOrderChanged();
    }

    /**
     * DATA
     **/

    /**
     * Return the count of items contained
     **/
    @Override
    public int getCount() {
        // This matches itemsList only after notifyDataSetOrderChanged has run.
        return itemsMap.size();
    }

    /**
     * Return the item corresponding to position index.
     *
     * @param i indicates the position of the selected entry
     **/
    @Override
    public Item getItem(int i) {
        return itemsList.get(i);
    }

    /**
     * Returns the Operation item corresponding to position index casting the Item to OperationListItem
     *
     * @param i indicates the position of the selected entry
     **/
    public Operation getOperation(int i) {
        // A header position throws ClassCastException here; only enabled rows should be passed.
        return ((OperationListItem) getItem(i)).getOperation();
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever rows are rebuilt.
        return i;
    }

    /**
     * RAW VIEWS
     **/

    /**
     * Return a view for a given row with a given position
     *
     * @param position indicates the position of the selected entry
     **/
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(position, mInflater, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter requires every Item.getViewType value to lie in 0..count-1.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    //The list is always enabled, except for headers
    @Override
    public boolean isEnabled(int position) {
        //Only operations can be click
        if (getItem(position) instanceof OperationListItem) {
            // Headers are disabled, so list clicks only reach getOperation for operation rows.
            return true;
        }
        return false;
    }

    /**
     * Fired at the end of setItems once rows are built.
     */
    interface OnDataReadyListener {
        void dataReadyListener();
    }

    public void setOnDataReadyListener(OnDataReadyListener onDataReadyListener) {
        this.onDataReadyListener = onDataReadyListener;
    }
}
