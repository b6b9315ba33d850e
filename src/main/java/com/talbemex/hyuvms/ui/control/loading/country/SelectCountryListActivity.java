/*
 * Shows the CountryRegistry groups in an expandable list with at most one group open at a time. On
 * entry it marks the country passed in by the caller. A tapped child becomes the only selected
 * country, and its code and sub code go back to the caller as extras under result code 4. The back
 * button finishes without a result, so the caller gets no data.
 */
package com.talbemex.hyuvms.ui.control.loading.country;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryGroup;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryItem;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryRegistry;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

import java.util.Iterator;

public class SelectCountryListActivity extends BaseActivity {
    private ExpandableListView countryListView = null;
    private CountryListAdapter countryAdapter = null;
    /**
     * -1 means no group is open. Otherwise it holds the position of the one open group.
     */
    private int expandedGroup = -1;

    private void initViews() {
        // leftButton, rightButton and titleView are inherited from BaseActivity, so setContentView
        // must run before this.
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.kSelectArea);
        countryListView = (ExpandableListView) findViewById(R.id.country_expandablelistview);
        countryAdapter = new CountryListAdapter(this, CountryRegistry.getInstance().getGroups());
        countryListView.setAdapter(countryAdapter);
    }

    /**
     * Marks the incoming selection in the registry, collapses every group and redraws. It runs
     * from onCreate while expandedGroup is still -1, so the tracker matches the all-collapsed
     * list.
     */
    private void selectCountry(int countryValue, int subCode) {
        CountryRegistry.getInstance().selectCountry(countryValue, subCode);
        for (int x = 0; x < countryAdapter.getGroupCount(); ++x) {
            countryListView.collapseGroup(x);
        }

        countryAdapter.notifyDataSetChanged();
    }

    private void setListeners() {
        countryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // There are three cases. For example, with group 2 open, tapping 5 collapses 2,
                // opens 5 and stores 5. Tapping 5 again collapses it and stores -1. Returning true
                // stops the list's own expand toggle from also running.
                if (-1 == expandedGroup) {
                    countryListView.expandGroup(groupPosition);
                    countryListView.setSelectedGroup(groupPosition);
                    expandedGroup = groupPosition;
                } else if (groupPosition == expandedGroup) {
                    countryListView.collapseGroup(expandedGroup);
                    expandedGroup = -1;
                } else {
                    countryListView.collapseGroup(expandedGroup);
                    countryListView.expandGroup(groupPosition);
                    countryListView.setSelectedGroup(groupPosition);
                    expandedGroup = groupPosition;
                }
                return true;
            }
        });

        countryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Clears the selection on every item in every group first, so only the tapped
                // country ends up selected.
                Iterator<CountryGroup> groupIterator = CountryRegistry.getInstance().getGroups().iterator();
                while (groupIterator.hasNext()) {
                    CountryGroup group = groupIterator.next();
                    Iterator<CountryItem> countryIterator = group.getCountries().iterator();
                    while (countryIterator.hasNext()) {
                        CountryItem country = countryIterator.next();
                        country.setSelected(false);
                    }
                }

                CountryItem selectedCountry = CountryRegistry.getInstance().getGroups().get(groupPosition).getCountries().get(childPosition);
                selectedCountry.setSelected(true);
                countryAdapter.notifyDataSetChanged();

                // The caller reads these two extras, and its -1 defaults apply if either is
                // missing.
                Intent intent = new Intent();
                intent.putExtra("new_country_value", selectedCountry.getCode());
                intent.putExtra("new_country_ezviz_value", selectedCountry.getSubCode());
                // The caller checks only for non-null data, not this code.
                SelectCountryListActivity.this.setResult(4, intent);
                SelectCountryListActivity.this.finish();

                return true;
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without setResult means the caller receives no data and keeps its
                // current selection.
                SelectCountryListActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_country_selected_layout);
        Intent intent = getIntent();
        // -1 stands for no selection when the intent or its extras are missing.
        int countryValue = -1;
        int subCode = -1;
        if (null != intent) {
            countryValue = intent.getIntExtra("country_value", -1);
            subCode = intent.getIntExtra("country_ezviz_value", -1);
        }

        // initViews must come first, because selectCountry uses the adapter and list view it
        // creates.
        initViews();
        selectCountry(countryValue, subCode);
        setListeners();
    }
}
