/*
 * Returns data binding objects for four layouts in this module and checks each view's tag before
 * building one. A static SparseIntArray turns a layout resource id into a small local case number
 * for the switch in getDataBinder. A separate map from tag string to layout id serves getLayoutId.
 * collectDependencies returns two further mappers, and the BR lookup holds a single entry at index
 * 0.
 */
package com.example.common;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.common.databinding.BaseFragmentLayoutBindingImpl;
import com.example.common.databinding.ItemSettingBindingImpl;
import com.example.common.databinding.LayoutCommonToolbarBindingImpl;
import com.example.common.databinding.PagingFooterItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_BASEFRAGMENTLAYOUT = 1;
    private static final int LAYOUT_ITEMSETTING = 2;
    private static final int LAYOUT_LAYOUTCOMMONTOOLBAR = 3;
    private static final int LAYOUT_PAGINGFOOTERITEM = 4;
    /**
     * Local case numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
     * can mean "not one of this module's layouts".
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);
    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.base_fragment_layout, LAYOUT_BASEFRAGMENTLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_setting, LAYOUT_ITEMSETTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_common_toolbar, LAYOUT_LAYOUTCOMMONTOOLBAR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.paging_footer_item, LAYOUT_PAGINGFOOTERITEM);
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout id outside the table, such as R.layout.activity_main, looks up as 0, skips the
        // branch and returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The root view must carry a tag whenever the layout id is recognised; a null tag
            // throws rather than returning null.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_BASEFRAGMENTLAYOUT: {
                    // Only the exact tag string for this layout is accepted, and any other tag
                    // throws IllegalArgumentException instead of falling through to null.
                    if("layout/base_fragment_layout_0".equals(tag)) {
                        return new BaseFragmentLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for base_fragment_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSETTING: {
                    if("layout/item_setting_0".equals(tag)) {
                        return new ItemSettingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_setting is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTCOMMONTOOLBAR: {
                    if("layout/layout_common_toolbar_0".equals(tag)) {
                        return new LayoutCommonToolbarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_common_toolbar is invalid. Received: " + tag);
                }
                case  LAYOUT_PAGINGFOOTERITEM: {
                    if("layout/paging_footer_item_0".equals(tag)) {
                        return new PagingFooterItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for paging_footer_item is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returning early on a null or empty array keeps the views[0] access below in bounds.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
            }
        }
        // This is reached for every layout id, because the switch above has no cases; a recognised
        // id whose first view has a null tag throws before getting here.
        return null;
    }
    @Override
    public int getLayoutId(String tag) {
        // A null tag gives 0, the same result as a tag missing from the map.
        if (tag == null) {
            return 0;
        }
        // For example, "layout/item_setting_0" gives R.layout.item_setting, and the null check
        // keeps the unboxing from throwing for unknown tags.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 has an entry, so every other id returns null.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        return result;
    }
    /**
     * The static block in this nested class runs only when sKeys is first read, not when the outer
     * class loads.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(1);
        static {
            sKeys.put(0, "_all");
        }
    }

    /**
     * The keys are the same tag strings that getDataBinder compares against, so a tag accepted
     * there resolves here to its layout id.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);
        static {
            sKeys.put("layout/base_fragment_layout_0", com.example.common.R.layout.base_fragment_layout);
            sKeys.put("layout/item_setting_0", com.example.common.R.layout.item_setting);
            sKeys.put("layout/layout_common_toolbar_0", com.example.common.R.layout.layout_common_toolbar);
            sKeys.put("layout/paging_footer_item_0", com.example.common.R.layout.paging_footer_item);
        }
    }
}
