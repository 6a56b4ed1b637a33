/*
 * Backs the navigation drawer list with two kinds of row, a single header at position 0 followed
 * by one menu row per MenuSectionType, all built by setItems. Each row is an Item that inflates
 * and fills its own view, and the adapter's getView only delegates to the row at that position.
 * View types are RowType ordinals, so the list recycles a view only into a row of the same kind,
 * and each row finds its own ViewHolder in the view's tag. The header row is disabled, so only
 * section rows respond to clicks.
 */
package com.ralroren.cobrainstallatori.feature.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter {

    /**
     * The ordinals serve as view type ids and getViewTypeCount counts these constants, so a new
     * row kind needs a constant here.
     */
    enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    /**
     * Row contract: getViewType returns a RowType ordinal, and getView receives only a convertView
     * created by a row of the same type.
     */
    interface Item {
        public int getViewType();

        public View getView(int position, LayoutInflater inflater, View convertView, ViewGroup viewGroup);
    }

    /**
     * Menu row for one section; as an inner class it reads the adapter's context to resolve its
     * label text.
     */
    class ListItem implements Item {

        private MenuSectionType menuSectionType;

        public ListItem(MenuSectionType menuSectionType) {
            this.menuSectionType = menuSectionType;
        }

        public int getViewType() {
            return RowType.LIST_ITEM.ordinal();
        }

        public View getView(int position, LayoutInflater inflater, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String menuText = null;
            Integer menuIconResId = null;

            // A fresh view gets its holder stored in the tag; a recycled one already carries a
            // holder of this class, because only views of the same view type are passed back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.navigation_drawer_list_item, parent, false);
                holder = new ViewHolder();
                holder.menuText = (TextView) convertView.findViewById(R.id.menuText);
                holder.menuIcon = (ImageView) convertView.findViewById(R.id.menuIcon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every current constant has a case; a section without one would show empty text and
            // keep whichever icon the recycled view last showed, because the icon is set only when
            // an id was chosen.
            switch (menuSectionType) {
                case HOME:
                    menuText = context.getString(R.string.ico_menu_home);
                    menuIconResId = R.drawable.menu_home_selector;
                    break;
                case BINDING:
                    menuText = context.getString(R.string.ico_menu_box_binding);
                    menuIconResId = R.drawable.menu_binding_selector;
                    break;
                case TEST:
                    menuText = context.getString(R.string.ico_menu_test);
                    menuIconResId = R.drawable.menu_test_selector;
                    break;
                case QUALITY_IMPLEMENTATION:
                    menuText = context.getString(R.string.ico_menu_implementation_quality);
                    menuIconResId = R.drawable.menu_obd_selector;
                    break;
                case DOCUMENTS_COLLECTION:
                    menuText = context.getString(R.string.ico_menu_validation);
                    menuIconResId = R.drawable.menu_validazione_selector;
                    break;
                case MAINTENACE:
                    menuText = context.getString(R.string.ico_menu_maintenance);
                    menuIconResId = R.drawable.menu_maintenance_selector;
                    break;
                case MASSIVE_INSTALLATION:
                    menuText = context.getString(R.string.ico_menu_massive_installation);
                    menuIconResId = R.drawable.menu_massive_installation_selector;
                    break;
                case UNINSTALLATION:
                    menuText = context.getString(R.string.ico_menu_uninstallation);
                    menuIconResId = R.drawable.menu_uninstallation_selector;
                    break;
                case FAILED_INSTALLATION:
                    menuText = context.getString(R.string.ico_menu_failed_installations);
                    menuIconResId = R.drawable.menu_failed_installation_selector;
                    break;
                case TICKET_MANAGEMENT:
                    menuText = context.getString(R.string.ico_menu_tickets_management);
                    menuIconResId = R.drawable.menu_ticket_management_selector;
                    break;
                case PLANNED_ACTIONS:
                    menuText = context.getString(R.string.ico_menu_scheduled_operation);
                    menuIconResId = R.drawable.menu_planned_action_selector;
                    break;
                case DISCLAIMER_INFO:
                    menuText = context.getString(R.string.ico_menu_info);
                    menuIconResId = R.drawable.menu_info_selector;
                    break;
                case SHIPPINGS:
                    menuText = context.getString(R.string.ico_menu_shippings);
                    menuIconResId = R.drawable.bt_shippings_selector;
                    break;
                case PROFILE:
                    menuText = context.getString(R.string.ico_menu_profile);
                    menuIconResId = R.drawable.menu_profile_selector;
                    break;
                case LOGOUT:
                    menuText = context.getString(R.string.ico_menu_logout);
                    menuIconResId = R.drawable.menu_logout_selector;
                    break;
            }

            holder.menuText.setText(menuText);
            if (menuIconResId != null) {
                holder.menuIcon.setImageResource(menuIconResId);
            }

            return convertView;
        }

        public MenuSectionType getMenuSectionType() {
            return menuSectionType;
        }

        private class ViewHolder {
            TextView menuText;
            ImageView menuIcon;
        }
    }

    /**
     * Title row placed at position 0; its title can be changed later through setHeaderTitle
     * without rebuilding the rows.
     */
    class Header implements Item {

        private String title;

        public Header(String title) {
            this.title = title;
        }

        public int getViewType() {
            return RowType.HEADER_ITEM.ordinal();
        }

        public View getView(int position, LayoutInflater inflater, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.navigation_drawer_header_item, viewGroup, false);
                holder.titleLabel = ((TextView) convertView.findViewById(R.id.title));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleLabel.setText(title);

            return convertView;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        private final class ViewHolder {
            TextView titleLabel;
        }
    }

    private LayoutInflater mInflater;
    /**
     * Rows in display order; the list starts empty and setItems replaces it as a whole, so a list
     * taken from getData earlier no longer reflects the adapter after that call.
     */
    private List<Item> data = new ArrayList<Item>();
    private Context context;

    public NavigationDrawerAdapter(Context context) {
        mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.context = context;
    }

    /**
     * Each position maps straight to one row, so the row's own kind decides which layout gets
     * inflated.
     */
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        return this.getItem(position).getView(position, mInflater, convertView, viewGroup);
    }

    public int getCount() {
        return data.size();
    }

    public List<Item> getData() {
        return data;
    }

    public long getItemId(int position) {
        // Rows have no ids of their own, so the position serves as the id.
        return position;
    }

    public Item getItem(int position) {
        return data.get(position);
    }

    /**
     * Rebuilds all rows: the header titled with headerTitle, then sections in the given order. An empty
     * list leaves only the header.
     */
    public void setItems(String headerTitle, List<MenuSectionType> list) {
        // A new list is built instead of clearing the old one, which guarantees the header lands
        // at index 0.
        data = new ArrayList<Item>();
        // aggiungo l'etichetta di sezione
        data.add(new Header(headerTitle));
        // aggiungo i record appartenenti
        for (MenuSectionType section : list) {
            data.add(new ListItem(section));
        }
        // notifico la modifica dei dati
        notifyDataSetChanged();
    }

    public void setHeaderTitle(String title) {
        ((Header) data.get(0)).setTitle(title);
        notifyDataSetChanged();
    }

    public MenuSectionType getItemSectionType(int pos) {
        // Valid only for section rows: position 0 holds the Header and the cast throws
        // ClassCastException there. For example, position 1 gives the first section passed to
        // setItems.
        ListItem listItem = (ListItem) getItem(pos);
        return listItem.getMenuSectionType();
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public boolean isEnabled(int position) {
        // Because the header is disabled, item clicks reach only section rows, which
        // getItemSectionType can cast.
        return getItem(position) instanceof ListItem;
    }
}
