// Stand-in for lljjcoder CityPickerView (not served by the registries): a province / city /
// district picker. Three wheels (Android's NumberPicker) in a bottom popup, filled from the app's data
// file res/raw/city_picker_data.json ({province: {city: [district, ...]}}); the confirm text hands
// the three names to the OnCityItemClickListener.
package com.lljjcoder.citypickerview.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the whole popup in the constructor, then fills the wheels as a cascade: the chosen
 * province picks a map of cities, and the chosen city picks a list of districts. A preferred name
 * that is missing from the data falls back to the first entry. An empty or missing district list
 * shows one blank row.
 */
public class CityPicker {
    public static final String DATA_FILE = "city_picker_data";

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);
    }

    private final Builder mBuilder;
    private final Map<String, Map<String, List<String>>> mData;
    private final NumberPicker mProvince, mCity, mDistrict;
    private final PopupWindow mPopup;
    private OnCityItemClickListener mListener;

    private CityPicker(Builder b) {
        mBuilder = b;
        Context c = b.context;
        try (Reader in = new InputStreamReader(c.getResources().openRawResource(
                c.getResources().getIdentifier(DATA_FILE, "raw", c.getPackageName())), StandardCharsets.UTF_8)) {
            mData = new Gson().fromJson(in, new TypeToken<LinkedHashMap<String, LinkedHashMap<String, List<String>>>>() {
            }.getType());
        } catch (Exception e) {
            throw new IllegalStateException("city data " + DATA_FILE, e);
        }
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(c);
        bar.setBackgroundColor(parse(b.titleBackgroundColor, Color.WHITE));
        TextView cancel = text(c, "取消", parse(b.cancelTextColor, Color.DKGRAY), b.textSize);
        TextView title = text(c, b.title, Color.BLACK, b.textSize);
        title.setGravity(Gravity.CENTER);
        TextView confirm = text(c, "确定", parse(b.confirTextColor, Color.DKGRAY), b.textSize);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout wheels = new LinearLayout(c);
        mProvince = wheel(c, wheels, b.provinceCyclic);
        mCity = wheel(c, wheels, b.cityCyclic);
        mDistrict = wheel(c, wheels, b.districtCyclic);
        mDistrict.setVisibility(b.onlyShowProvinceAndCity ? View.GONE : View.VISIBLE);
        root.addView(wheels);
        mPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        List<String> provinces = new ArrayList<>(mData.keySet());
        fill(mProvince, provinces, b.province);
        fillCities(b.city, b.district);
        mProvince.setOnValueChangedListener((p, o, n) -> fillCities(null, null));
        mCity.setOnValueChangedListener((p, o, n) -> fillDistricts(null));
        cancel.setOnClickListener(v -> mPopup.dismiss());
        confirm.setOnClickListener(v -> {
            mPopup.dismiss();
            if (mListener != null) {
                mListener.onSelected(selected(mProvince), selected(mCity), selected(mDistrict));
            }
        });
    }

    public void show() {
        View anchor = ((Activity) mBuilder.context).getWindow().getDecorView();
        mPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void hide() {
        mPopup.dismiss();
    }

    public boolean isShow() {
        return mPopup.isShowing();
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    private void fillCities(String city, String district) {
        fill(mCity, new ArrayList<>(cities().keySet()), city);
        fillDistricts(district);
    }

    private void fillDistricts(String district) {
        List<String> d = cities().get(selected(mCity));
        fill(mDistrict, d == null || d.isEmpty() ? Collections.singletonList("") : d, district);
    }

    private Map<String, List<String>> cities() {
        Map<String, List<String>> m = mData.get(selected(mProvince));
        return m == null ? Collections.<String, List<String>>emptyMap() : m;
    }

    private static String selected(NumberPicker p) {
        return p.getDisplayedValues()[p.getValue()];
    }

    private static void fill(NumberPicker p, List<String> items, String preferred) {
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(items.size() - 1);
        p.setDisplayedValues(items.toArray(new String[0]));
        p.setValue(Math.max(0, items.indexOf(preferred)));
    }

    private NumberPicker wheel(Context c, LinearLayout parent, boolean cyclic) {
        NumberPicker p = new NumberPicker(c);
        p.setWrapSelectorWheel(cyclic);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        p.setPadding(mBuilder.itemPadding, 0, mBuilder.itemPadding, 0);
        parent.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    private static TextView text(Context c, String s, int color, int sp) {
        TextView t = new TextView(c);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(sp);
        int pad = Math.round(12 * c.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    private static int parse(String color, int def) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static class Builder {
        private final Context context;
        private int textSize = 16;
        private String title = "";
        private String titleBackgroundColor, confirTextColor, cancelTextColor;
        private String province, city, district;
        private boolean provinceCyclic = true, cityCyclic = true, districtCyclic = true;
        private int itemPadding;
        private boolean onlyShowProvinceAndCity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            this.titleBackgroundColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            this.confirTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            this.cancelTextColor = color;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        /** The wheels' text colour: Android's NumberPicker draws its own. */
        public Builder textColor(int textColor) {
            // This stub ignores the colour, while the library's Builder applies it to the wheels'
            // item text.
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            this.provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            this.cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            this.districtCyclic = cyclic;
            return this;
        }

        /** How many rows a wheel shows: Android's NumberPicker shows its own number. */
        public Builder visibleItemsCount(int count) {
            // This stub ignores the count, while the library's Builder uses it to set how many
            // rows each wheel shows.
            return this;
        }

        public Builder itemPadding(int padding) {
            this.itemPadding = padding;
            return this;
        }

        public Builder onlyShowProvinceAndCity(boolean only) {
            this.onlyShowProvinceAndCity = only;
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
