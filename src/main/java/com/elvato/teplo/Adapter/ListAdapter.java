/*
 * Builds the product rows for a ListView from an AllProducts list. Each row shows a name, a price,
 * size and quantity pickers drawn as text views, an add-to-cart button and a coloured circle
 * holding the product image. Every row is inflated fresh, and its listeners capture that row's own
 * size and quantity lists, its position and a one-slot chosen-size holder. Picking a size refills
 * the quantity choices from that size's stock, and picking a quantity recomputes the row total
 * from the chosen size's price. Prices are read from GlobalData.allProducts at the row's position,
 * while names, sizes and stock come from allDataList, so both must list products in the same
 * order.
 */
package com.elvato.teplo.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvato.teplo.Activity.AddToCartActivity;
import com.elvato.teplo.Activity.TeaDescription;
import com.elvato.teplo.Classes.AllDetailsOfProducts;
import com.elvato.teplo.Classes.AllProducts;
import com.elvato.teplo.Classes.CostJsonList;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.R;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter {

    /**
     * Apart from context, allDataList and inflater, these fields are overwritten on every getView
     * call and hold the values of the row built most recently.
     */
    float totalcost;
    LinearLayout teasLayout;
    GradientDrawable drawable;
    RelativeLayout rle_circle;
    CostJsonList costingData;
    TextView titleTextView, totalPrice, qtySpinner, sizeSpinner, add_to_cart;
    LinearLayout topLinearLayout;
    private Typeface face;
    int scaldensity, teaWidth;

    Context context;
    AllProducts allDataList;
    List<String> sizelist, qtylist;
    /**
     * Static, so every ListAdapter shares one inflater, and each new instance's constructor
     * replaces it.
     */
    private static LayoutInflater inflater = null;

    public ListAdapter(Context context, AllProducts data) {
        this.context = context;
        allDataList = data;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One row per product in allDataList.
        return allDataList.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return allDataList.getData().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View rowView;
        // A fresh row is inflated on every call and the passed view is not reused, so each row
        // gets new widgets and new listeners.
        rowView = inflater.inflate(R.layout.list_items, null);
        face = Typeface.createFromAsset(context.getAssets(), "fonts/MarkPro-Bold.ttf");
        //set measurement for making circles
        scaldensity = GlobalData.scaldensity;
        int screenWidth = GlobalData.ScreenWidth;
        int ScreenHeight = GlobalData.ScreenHeight;
        // The circle's side is a third of the screen width minus 5.6% of it, cut to an int. For a
        // 1080-pixel screen this gives 360 − 60 = 300.
        teaWidth = (screenWidth / 3) - (int) (screenWidth * 0.056);

        // A centred wrapper that holds the image circle and is added to teasLayout near the end.
        topLinearLayout = new LinearLayout(context);
        topLinearLayout.setOrientation(LinearLayout.VERTICAL);
        topLinearLayout.setGravity(Gravity.CENTER);

        //view assigned with id
        totalPrice = rowView.findViewById(R.id.amount);
        qtySpinner = rowView.findViewById(R.id.qtySpinner);
        sizeSpinner = rowView.findViewById(R.id.sizeSpinner);
        teasLayout = rowView.findViewById(R.id.teasLayout);
        titleTextView = rowView.findViewById(R.id.tea_name);
        titleTextView.setText(allDataList.getData().get(position).getProduct_name());
        add_to_cart = rowView.findViewById(R.id.add_to_cart);

        //set size and quantity for each item
        totalcost = GlobalData.allProducts.getData().get(position).getCost_json_list().get(0).getPrice();
        // The starting total is the first cost entry's price for one unit, read from
        // GlobalData.allProducts. A product with no cost entries makes get(0) throw
        // IndexOutOfBoundsException.
        totalPrice.setText("$" + totalcost);
        //set size list
        int size = allDataList.getData().get(position).getCost_json_list().size();

        Log.e("gettag", "" + position);
        // Each tag starts with the row position. The add_to_cart prefix is parsed back in its click
        // listener, and the total price view is looked up by its tag when a quantity is picked.
        add_to_cart.setTag(position+"_cart");
        qtySpinner.setTag(position+"_qtySpinner");
        sizeSpinner.setTag(position+"_sizeSpinner");
        totalPrice.setTag(position+"_totalPrice");


        // These locals hide the sizelist and qtylist fields. Each row gets its own pair, and its
        // listeners keep that pair.
        final List<String> sizelist = new ArrayList<>(), qtylist = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            CostJsonList costingData = allDataList.getData().get(position).getCost_json_list().get(i);
            String unit = null;
            // "Ounce" in any case gives "Oz" and anything else gives "gms", so a size of 50 in
            // grams reads "50gms".
            if (costingData.getUnit().equalsIgnoreCase("Ounce")) {
                unit = "Oz";
            } else {
                unit = "gms";
            }
            sizelist.add(costingData.getSize() + unit);
            // This runs on every pass but always sets the first label.
            sizeSpinner.setText(sizelist.get(0).toString());
        }
        //set quantity list

        costingData = allDataList.getData().get(position).getCost_json_list().get(0);
        // The starting quantity choices follow the first size's stock, which matches the size text
        // shown.
        int stock_status = costingData.getStock_status();
        qtylist.clear();
        Log.e("stock", "" + stock_status);
        // Stock above 9 gives choices 1 to 10; otherwise 1 up to the stock. Stock of 0 or less
        // leaves qtylist empty and the quantity field blank.
        if (stock_status > 9) {
            for (int i = 1; i < 11; i++) {
                qtylist.add(String.valueOf(i));
            }

            qtySpinner.setText(qtylist.get(0).toString());
        } else {
            for (int i = 1; i <= stock_status; i++) {
                qtylist.add(String.valueOf(i));

            }

            if (stock_status > 0) {
                qtySpinner.setText(qtylist.get(0).toString());
            }
        }


        // Captured because the inner item listeners' own position parameter hides the outer one.
        final int rowPosition = position;
        // The row's chosen size, first entry until one is picked.
        final int[] chosenSize = {0};
        // Shows the row's size labels in a single-choice list dialog. OK only closes the dialog; a
        // pick takes effect as soon as a list item is tapped.
        sizeSpinner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // v carries the very tag being searched for, and findViewWithTag checks the view
                // itself first, so this is the clicked size text view.
                final TextView sizeTxtView = v.findViewWithTag(String.valueOf(v.getTag()));
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("SELECT SIZE");
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.dialoglistview, null, false);
                ListView listView = dialogView.findViewById(R.id.dialog_option_list);
                AlertListAdapter sizeListAdapter = new AlertListAdapter(sizelist, context);
                listView.setAdapter(sizeListAdapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                builder.setView(dialogView);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();


                // The quantity text and the total keep their old values until a quantity is picked
                // again.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            final View view, int position, long id) {
                        Log.e("qty", sizelist.get(position).toString());
                        String sizeLabel = sizelist.get(position).toString();
                        sizeTxtView.setText(sizeLabel);
                        chosenSize[0] = position;
                        // The quantity choices follow the picked size's stock.
                        costingData = allDataList.getData().get(rowPosition).getCost_json_list().get(position);
                        int stock_status = costingData.getStock_status();
                        qtylist.clear();
                        if (stock_status > 9) {
                            for (int i = 1; i < 11; i++) {
                                qtylist.add(String.valueOf(i));
                            }

                        } else {
                            for (int i = 1; i <= stock_status; i++) {
                                qtylist.add(String.valueOf(i));
                            }
                        }
                    }
                });
            }
        });

        // The quantity dialog follows the same pattern. qtylist is read when the dialog opens, so
        // it reflects the last size pick for this row.
        qtySpinner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final String tag = String.valueOf(v.getTag());
                final TextView qtyTxtView = v.findViewWithTag(tag);
                tag.split("_");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("SELECT QUANTITY");
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.dialoglistview, null, false);
                ListView listView = dialogView.findViewById(R.id.dialog_option_list);
                AlertListAdapter qtyListAdapter = new AlertListAdapter(qtylist, context);
                listView.setAdapter(qtyListAdapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                builder.setView(dialogView);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                // Holds the last highlighted item so the next pick can reset it to white, leaving
                // only one item grey.
                final View[] bgView = {null};
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            final View view, final int position, long id) {
                        if (bgView[0] != null) {
                            bgView[0].setBackgroundColor(context.getResources().getColor(R.color.white));
                        }
                        bgView[0] = view;
                        view.setBackgroundColor(context.getResources().getColor(R.color.colorGray));
                        Log.e("qty", qtylist.get(position).toString());
                        String qty = qtylist.get(position).toString();
                        qtyTxtView.setText(qty);
                        // The total is quantity times the chosen size's price, kept as a
                        // float: 3 × 4.5 shows "$13.5".
                        float price = GlobalData.allProducts.getData().get(rowPosition).getCost_json_list().get(chosenSize[0]).getPrice();
                        // The quantity labels come from String.valueOf of ints, so parseInt always
                        // succeeds here.
                        float totalCost = Integer.parseInt(qty)*price;
                        // Found by the tag set earlier on this row's own total view.
                        TextView t = rowView.findViewWithTag(rowPosition+"_totalPrice");
                        t.setText("$"+totalCost);
                    }
                });
            }
        });
        add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tag = String.valueOf(v.getTag());
                Log.e("position", tag);
                // A tag such as "4_cart" splits so that "4" is passed on as a String extra.
                String arrTag[] = tag.split("_");
                Intent intent = new Intent(context, AddToCartActivity.class);
                intent.putExtra("row_position", arrTag[0]);
                context.startActivity(intent);
            }
        });

        // The image circle is a RelativeLayout, teaWidth on each side, with the ring drawable as
        // its background, recoloured below with the product's colour.
        rle_circle = new RelativeLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(teaWidth, teaWidth);
        // Margins are counted in scaldensity steps: 4 on the left and right, 5 on the top and
        // bottom. With scaldensity 3 that makes 12 and 15 pixels.
        params.setMargins(scaldensity * 4, scaldensity * 5, scaldensity * 4, scaldensity * 5);
        rle_circle.setLayoutParams(params);
        rle_circle.setBackgroundResource(R.drawable.ring_background);
        // The cast needs ring_background to load as a GradientDrawable, or a ClassCastException is
        // thrown.
        drawable = (GradientDrawable) rle_circle.getBackground();
        // The colour code is stored without '#', so "3A7D44" becomes "#3A7D44". A value
        // Color.parseColor cannot read throws IllegalArgumentException. The stroke and the fill
        // use the same colour.
        drawable.setStroke(5, Color.parseColor(("#" + allDataList.getData().get(position).getProduct_image_color())), 0, 0);
        drawable.setColor(Color.parseColor(("#" + allDataList.getData().get(position).getProduct_image_color())));
        ImageView productImage = new ImageView(context);
        productImage.setId(View.generateViewId());
        productImage.setElevation(20f);

        // The image side is teaWidth / 1.8 cut to an int, so 300 gives 166.
        int imgW = (int) (teaWidth / 1.8);//image size
        RelativeLayout.LayoutParams ParamsImage = new RelativeLayout.LayoutParams(imgW, imgW);
        ParamsImage.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The full image address is GlobalData.imageUrl joined directly with the product's image
        // path. Glide loads it with the application context rather than the row's context.
        Glide.with(context.getApplicationContext()).load(GlobalData.imageUrl + allDataList.getData().get(position).getProduct_image_url()).into(productImage);
        // The top margin is 10 scaldensity steps and the right margin 5, for example 30 and 15
        // pixels at scaldensity 3.
        ParamsImage.setMargins(0, scaldensity * 5*2, scaldensity * 5, 0);
        rle_circle.addView(productImage, ParamsImage);
        rle_circle.setTag("rle_circle_" + position);
        topLinearLayout.addView(rle_circle);

        teasLayout.addView(topLinearLayout);
        // context must be an Activity here, because the slide-animation call casts it.
        rle_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TeaDescription.class);
                // Passed as an int extra, unlike the String row_position given to AddToCartActivity.
                intent.putExtra("position", position);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_up,
                        R.anim.slide_out_up);
            }
        });
        return rowView;
    }

}
