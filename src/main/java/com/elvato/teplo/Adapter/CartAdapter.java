/*
 * Shows cart entries in a RecyclerView, one card per CartDetails with product and vendor names, a
 * size spinner and a computed amount. Each MyViewHolder sets up its own remove button and spinner
 * once, when it is created. onBindViewHolder then refills that spinner with the entry's size
 * labels and prices the row by matching the selected size. Removing a row deletes it from the
 * cartList the caller passed in and notifies the RecyclerView, so the rows after it rebind at
 * their new positions. Picking the sixth spinner entry opens a dialog that asks for a quantity.
 */
package com.elvato.teplo.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.teplo.Classes.CartDetails;
import com.elvato.teplo.Classes.CostingData;
import com.elvato.teplo.R;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<CartDetails> cartList;

    /**
     * Takes the holder's current adapter position. The range notice from that position onward
     * makes the rows that moved up rebind, so the positions their later clicks use match cartList
     * again.
     */
    public void removeAt(int position) {
        cartList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, cartList.size());
    }

    /**
     * A row holder whose listeners are set once here and kept as the RecyclerView recycles the row
     * for other entries.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView productName, vendorName, amount;
        public ImageView thumbnail, removeBtn;
        /**
         * Each row's own size spinner and its size labels.
         */
        Spinner sizespinner;
        List<String> sizelist;

        /**
         * Runs inside the adapter instance, so mContext is the one given to the constructor, which
         * runs before any holder is created.
         */
        public MyViewHolder(View view) {
            super(view);
            productName = (TextView) view.findViewById(R.id.title);
            vendorName = (TextView) view.findViewById(R.id.vendor);
            amount = (TextView) view.findViewById(R.id.amount);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            removeBtn = (ImageView) view.findViewById(R.id.removeBtn);
            sizelist = new ArrayList<>();
            sizespinner = (Spinner) view.findViewById(R.id.sizespinner);

            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAt(getAdapterPosition());
                }
            });

            // Index 5 is the sixth entry. It can only be reached when the bound size list has six
            // or more labels, because the starting quantity list has five.
            sizespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    adapterView.getItemAtPosition(i).toString();
                    if (i == 5) {
                        final View promptsView = LayoutInflater.from(mContext).inflate(R.layout.prompts,null);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                        alertDialogBuilder.setView(promptsView);
                        final EditText userInput = (EditText)promptsView.findViewById(R.id.editTextDialogUserInput);
                        final TextView cancel = (TextView)promptsView.findViewById(R.id.cancelTxt);
                        final TextView ok = (TextView)promptsView.findViewById(R.id.okTxt);

                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialogBuilder.create();
                        alertDialog.show();
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        // OK reads the trimmed text and shows it in a long toast. Nothing in
                        // cartList or the row changes.
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                String quantity = userInput.getText().toString().trim();
                                Toast.makeText(view.getContext(),quantity,Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Starting labels 1 to 5. onBindViewHolder replaces this adapter with the entry's size
            // labels.
            List<String> qtylist = new ArrayList<>();
            qtylist.add("1");
            qtylist.add("2");
            qtylist.add("3");
            qtylist.add("4");
            qtylist.add("5");
            SpinnerCustomAdapter dataAdapter = new SpinnerCustomAdapter(mContext, R.layout.spinner_rows, qtylist);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sizespinner.setAdapter(dataAdapter);
        }
    }

    public CartAdapter(Context mContext, ArrayList<CartDetails> cartList) {
        this.mContext = mContext;
        this.cartList = cartList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each costing entry adds a label. A unit of "Ounce" (any case) becomes "Oz" and anything
        // else "gms", so size "8" in ounces gives "8Oz". The row's labels are rebuilt on each bind.
        int length_size = cartList.get(position).getCostingData().size();
        // Each adapter made below wraps holder.sizelist itself. Clearing the list therefore also
        // empties the adapter a recycled row still shows. After an earlier bind, an entry with no
        // costing data leaves the spinner on that empty list.
        holder.sizelist.clear();
        for (int i = 0; i < length_size; i++) {
            CostingData costingData = cartList.get(position).getCostingData().get(i);
            String unit = null;
            if (costingData.getUnit().equalsIgnoreCase("Ounce")) {
                unit = "Oz";
            } else {
                unit = "gms";
            }
            holder.sizelist.add(costingData.getSize() + unit);
            // A new adapter is set on every pass of the loop. The last one, holding all the
            // labels, is the one that stays.
            SpinnerCustomAdapter dataAdapter = new SpinnerCustomAdapter(mContext, R.layout.spinner_rows, holder.sizelist);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_expandable_list_item_1);
            holder.sizespinner.setAdapter(dataAdapter);
        }
        String size = cartList.get(position).getSelected_size();
        String selected_quantity = cartList.get(position).getSelected_quantity();

        // The selected size is compared with each entry's size, ignoring case, and the last match
        // wins. Price times quantity keeps its cents, so "4.50" times "3" shows "$13.5". With no
        // match the price stays 0. A non-numeric quantity throws NumberFormatException.
        float price = 0;
        for (int i = 0; i < length_size; i++) {

            String priceValue = cartList.get(position).getCostingData().get(i).getPrice();
            String sizeValue = cartList.get(position).getCostingData().get(i).getSize();
            if (size.equalsIgnoreCase(sizeValue)) {
                price = Float.parseFloat(priceValue) * Integer.parseInt(selected_quantity);
            }
        }
        holder.productName.setText(cartList.get(position).getProduct_name());
        holder.vendorName.setText(cartList.get(position).getVendor_name());
        // String.valueOf of a float keeps one decimal for whole amounts, so 3 times "3" shows
        // "$9.0".
        holder.amount.setText("$" + String.valueOf(price));

    }

    @Override
    public int getItemCount() {
        // One card per cart entry. An empty cartList shows no cards.
        return cartList.size();
    }
}
