package com.fenberio.thiefguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenberio.thiefguard.asynctasks.model.CountryCodeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Country suggestions for the country field: rows read "nicename (+phonecode)", the typed text
 * matches the start of a name (ignoring case) or of a code, and a chosen row fills in its name.
 */
public class CountryCodeAdapter extends ArrayAdapter<CountryCodeResult> {
    private final ArrayList<CountryCodeResult> allCountries;

    public CountryCodeAdapter(Context context, int resource, ArrayList<CountryCodeResult> countries) {
        super(context, resource, new ArrayList<CountryCodeResult>(countries));
        allCountries = new ArrayList<CountryCodeResult>(countries);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        CountryCodeResult country = getItem(position);
        view.setText(country.getNicename() + " (+" + country.getPhonecode() + ")");
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<CountryCodeResult> matches = new ArrayList<CountryCodeResult>();
                // AutoCompleteTextView filters with null when the text gets shorter than its threshold.
                String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                for (CountryCodeResult country : allCountries) {
                    if (country.getNicename().toLowerCase(Locale.ROOT).startsWith(typed)
                            || country.getPhonecode().startsWith(typed)) {
                        matches.add(country);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                addAll((List<CountryCodeResult>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((CountryCodeResult) resultValue).getNicename();
            }
        };
    }
}
