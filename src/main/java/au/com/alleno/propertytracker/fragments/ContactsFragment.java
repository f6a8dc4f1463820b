/*
 * Lists the session's contacts by Name from the Contacts endpoint. The tapped row goes to the
 * host's OnContactSelectedListener as a Contact.
 */
package au.com.alleno.propertytracker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import au.com.alleno.propertytracker.models.Contact;

public class ContactsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public interface OnContactSelectedListener {
        void showContactFragment(Contact contact);
    }

    /**
     * Both parameters are ignored, and the fragment gets no arguments.
     */
    public static ContactsFragment newInstance(String param1, String param2) {
        return new ContactsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return showList(inflater, container, "Contacts", "Contacts", "Name");
    }

    /**
     * position indexes items, which fillList fills in the same order as the rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((OnContactSelectedListener) getActivity()).showContactFragment(new Contact(items.get(position)));
    }
}
