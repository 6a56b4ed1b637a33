/*
 * Spinner adapter for the login organization list that keeps its own itemsList beside
 * ArrayAdapter's storage. add and clear update both lists, while getCount and both view methods
 * read only itemsList. A dummy organization is drawn as a hint prompt in the closed spinner and
 * with no name in the drop-down.
 */
package com.ralroren.cobrainstallatori.feature.login;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrganizationsAdapter extends ArrayAdapter<Organization> {

    private List<Organization> itemsList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;

    public OrganizationsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        this.context = context;
        String service = Context.LAYOUT_INFLATER_SERVICE;
        // The inflater is fetched once and reused for every row.
        mInflater = (LayoutInflater) context.getSystemService(service);
    }

    @Override
    public void clear() {
        super.clear();
        itemsList.clear();
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public void add(Organization object) {
        super.add(object);
        itemsList.add(object);
    }

    @Override
    public void addAll(Collection<? extends Organization> collection) {
        // Goes through add for each element so itemsList receives every item as the parent list
        // does.
        for (Organization object : collection) {
            add(object);
        }
    }

    public void setItems(List<Organization> items){
        // Replaces both lists through clear and addAll, which notify the spinner.
        clear();
        addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.login_spinner_item, parent, false);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);

        Organization org = itemsList.get(position);
        // For the dummy entry the prompt string is shown in the hint colour; getDimension already
        // returns pixels, which is why the size is set with COMPLEX_UNIT_PX.
        if(org.isDummy()) {
            textView.setText(context.getString(R.string.prompt_organization));
            textView.setTextColor(ContextCompat.getColor(context, R.color.hint_color));
            // convert dp to pixel
            float pixel = context.getResources().getDimension(R.dimen.login_form_textsize);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        }
        else
            textView.setText(org.getName().trim());

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.login_spinner_dropdown_item, parent, false);

        // Dummy rows keep the drop-down layout's text as inflated; only real organizations get
        // their trimmed name.
        if(!itemsList.get(position).isDummy()) {
            TextView textView = (TextView) view.findViewById(android.R.id.text1);

            Organization org = itemsList.get(position );
            if(!org.isDummy())
                textView.setText(org.getName().trim());
        }

        return view;
    }

}
