/*
 * Shows one contact's name, phone and email from the JSON given to newInstance. Taps on the phone
 * or email button go to the host activity, which must implement both ContactPhoneListener and
 * ContactEmailListener.
 */
package au.com.alleno.propertytracker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.models.Contact;

public class ContactFragment extends BaseFragment implements View.OnClickListener {

    public interface ContactPhoneListener {
        void ContactPhoneClicked(String contactPhone);
    }

    public interface ContactEmailListener {
        void ContactEmailClicked(String contactEmail);
    }

    private Contact contact;

    public static ContactFragment newInstance(Contact contact) {
        return withJson(new ContactFragment(), contact);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        // Rebuilt from the arguments on every view creation, so the contact survives the fragment
        // being recreated. onClick reads this field.
        contact = new Contact(getJson());
        ((TextView) view.findViewById(R.id.text)).setText(contact.getName());
        Button phone = view.findViewById(R.id.phone);
        phone.setText(contact.getPhone());
        phone.setOnClickListener(this);
        Button email = view.findViewById(R.id.email);
        email.setText(contact.getEmail());
        email.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the phone and email buttons register this listener, so any id other than phone is
        // the email button.
        if (v.getId() == R.id.phone) {
            ((ContactPhoneListener) getActivity()).ContactPhoneClicked(contact.getPhone());
        } else {
            ((ContactEmailListener) getActivity()).ContactEmailClicked(contact.getEmail());
        }
    }
}
