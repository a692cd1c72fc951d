/*
 * Drives the shop screens under Robolectric through the taps a user makes, each test signed in by
 * signedIn. The path runs from the welcome screen to ShopActivity, to the product list, and from
 * its rows on to the size and quantity dialogs, the description screen, the add-to-cart web page
 * and the cart adapter. The helpers shop and market build on each other, so every test reaches its
 * screen the same way. Dialog helpers find a row's field by its tag, open it, read the latest
 * AlertDialog and run the main looper so the click's effects are in place before asserting. The
 * expected names, stock counts and prices follow the product data the server returns.
 */
package com.elvato.teplo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvato.teplo.Activity.AddToCartActivity;
import com.elvato.teplo.Activity.BaseActivity;
import com.elvato.teplo.Activity.MarketPlaceTeasList;
import com.elvato.teplo.Activity.ShopActivity;
import com.elvato.teplo.Activity.TeaDescription;
import com.elvato.teplo.Activity.TeaListActivity;
import com.elvato.teplo.Activity.WelcomeScreen;
import com.elvato.teplo.Adapter.CartAdapter;
import com.elvato.teplo.Classes.CartDetails;
import com.elvato.teplo.Model.GlobalData;
import com.elvato.teplo.Model.TeaMainTypes;
import com.elvato.teplo.stub.host.AppHost;
import com.elvato.teplo.stub.host.StandIns;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The application Robolectric creates for each test. It is used to build Intents and to reach
     * the ConnectivityManager in offline.
     */
    private Application app;

    @Before
    public void signedIn() throws Exception {
        // Started before anything else, so the server that supplies products is up before any
        // screen asks for them.
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // The field is static, so it is reset for every test; otherwise a value set during an
        // earlier test in the same run would carry into this one.
        BaseActivity.updateDeclined = false;
        // Every shop test runs as this fixed account, so no test depends on going through the
        // sign-in screens.
        SignedIn.as("shop-1", "Sam", "sam@example.com");
    }

    /** The shop as the welcome screen opens it: Shop centred, then tapped. */
    private ShopActivity shop() throws Exception {
        WelcomeScreen welcome = (WelcomeScreen) AppHost.show(new Intent(app, WelcomeScreen.class));
        // The first click only brings Shop to the centre. Idling lets that settle before the
        // second click, which is the one that starts ShopActivity.
        welcome.findViewById(R.id.txt_shop_welcome).performClick();
        AppHost.idle();
        welcome.findViewById(R.id.txt_shop_welcome).performClick();
        AppHost.idle();
        // Robolectric only records the Intent an activity starts and does not launch it, so the
        // recorded Intent is passed to AppHost.show to get a running ShopActivity.
        return (ShopActivity) AppHost.show(shadowOf(welcome).getNextStartedActivity());
    }

    /** The product list, started by the Intent ShopActivity builds for it, once its products arrived. */
    private ListView market() throws Exception {
        ShopActivity shop = shop();
        ListView list = AppHost.show(new Intent(shop, TeaListActivity.class)).findViewById(R.id.list);
        // The products arrive asynchronously, so the list has no children at first; waitFor keeps
        // polling until at least one row is laid out.
        AppHost.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Rows tag their views as row + "_" + name, so row 0's price is "0_totalPrice".
     * findViewWithTag only searches the list's current children, so only rows that are laid out
     * can be found.
     */
    private static TextView field(ListView list, int row, String name) {
        return list.findViewWithTag(row + "_" + name);
    }

    /** Opens a row's size or quantity dialog and returns its choices. */
    private static ListView open(ListView list, int row, String name, String title) {
        field(list, row, name).performClick();
        // Idling runs the click's posted work, so the dialog exists before the latest one is read.
        // Checking the title makes a wrong dialog fail here rather than at a later count.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog.findViewById(R.id.dialog_option_list);
    }

    /** Opens a description field's dialog and returns its choices. */
    private static ListView choices(View field) {
        field.performClick();
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_option_list);
    }

    private static void pick(ListView choices, int index) {
        // performItemClick needs a row view, so a fresh one is built from the adapter at that
        // index, with the index passed as both position and id.
        choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, index);
        // Dismissing here keeps the next getLatestAlertDialog call from returning a dialog that is
        // still showing. Idling lets the chosen value reach the row's field.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shopOpensWithItsMarketComingSoonAndTheCrossClosesIt() throws Exception {
        ShopActivity shop = shop();
        // The logo container is filled at runtime, so having any child shows it was populated.
        assertTrue(((ViewGroup) shop.findViewById(R.id.ll_teplologo)).getChildCount() > 0);
        TextView bell = (TextView) ((ViewGroup) shop.findViewById(R.id.ll_notification)).getChildAt(0);
        assertEquals(shop.getString(R.string.fa_bell), bell.getText().toString());
        TextView market = shop.findViewById(R.id.txt_shop_text);
        // The market entry is not yet available: it shows the Coming Soon text and is disabled, so
        // tapping it does nothing.
        assertEquals("Coming Soon...", market.getText().toString());
        assertFalse(market.isEnabled());

        // With no active network, the notification tap shows the connection alert instead of its
        // panel.
        offline();
        shop.findViewById(R.id.ll_notification).performClick();
        assertOfflineAlertCloses();

        shop.findViewById(R.id.ll_close).performClick();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void productListShowsEachProductFromTheServer() throws Exception {
        ListView list = market();
        // Three products come back. A row starts on its product's first size with quantity 1, so
        // Earl Grey's total of $6.5 is one unit of 2.0Oz.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Earl Grey", ((TextView) row.findViewById(R.id.tea_name)).getText().toString());
        assertEquals("$6.5", field(list, 0, "totalPrice").getText().toString());
        assertEquals("2.0Oz", field(list, 0, "sizeSpinner").getText().toString());
        assertEquals("1", field(list, 0, "qtySpinner").getText().toString());
        assertNotNull(list.findViewWithTag("0_cart"));
        assertNotNull(list.findViewWithTag("rle_circle_0"));
        assertEquals("Sencha", ((TextView) list.getChildAt(1).findViewById(R.id.tea_name)).getText().toString());

        // Back closes the notification panel first, then the screen.
        Activity market = (Activity) list.getContext();
        market.findViewById(R.id.cart).performClick();
        // Online, the cart tap opens the notification panel as a fragment. Idling commits it, so
        // the first back press pops that entry and the activity stays open with an empty back
        // stack.
        shadowOf(Looper.getMainLooper()).idle();
        market.onBackPressed();
        assertFalse(market.isFinishing());
        assertEquals(0, market.getFragmentManager().getBackStackEntryCount());

        offline();
        // Offline, the tap shows the alert instead of the panel, so nothing is on the back stack
        // and the next back press finishes the screen.
        market.findViewById(R.id.cart).performClick();
        assertOfflineAlertCloses();
        market.onBackPressed();
        assertTrue(market.isFinishing());
    }

    private void offline() {
        // Removing the active network makes the app's connectivity checks fail, and it stays that
        // way for the rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void assertOfflineAlertCloses() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The app's alert layout puts its text in R.id.msg, and submitTxt is the button that
        // closes it.
        assertEquals("Check Internet connection", ((TextView) alert.findViewById(R.id.msg)).getText().toString());
        alert.findViewById(R.id.submitTxt).performClick();
        assertFalse(alert.isShowing());
    }

    @Test
    public void sizeAndQuantityDialogsSetTheRowAndThePriceFollowsTheChosenSizeAndQuantity() throws Exception {
        ListView list = market();
        ListView sizes = open(list, 0, "sizeSpinner", "SELECT SIZE");
        // Earl Grey offers three sizes. Index 1 is the second one, 4.0Oz.
        assertEquals(3, sizes.getAdapter().getCount());
        pick(sizes, 1);
        assertEquals("4.0Oz", field(list, 0, "sizeSpinner").getText().toString());

        ListView quantities = open(list, 0, "qtySpinner", "SELECT QUANTITY");
        assertEquals(10, quantities.getAdapter().getCount());   // 4 Oz: 12 in stock, at most 10
        // Choices start at 1, so index 2 is quantity 3.
        pick(quantities, 2);
        assertEquals("3", field(list, 0, "qtySpinner").getText().toString());
        assertEquals("$33.0", field(list, 0, "totalPrice").getText().toString());   // 3 × 11.0, the 4 Oz price
    }

    /** Each row's quantities come from its own product and from the size picked in that row. */
    @Test
    public void rowsOfferTheirOwnProductsAndSizesStock() throws Exception {
        ListView list = market();
        // Sencha (row 1): one size, 5 in stock; Earl Grey (row 0) has 20 of its first size.
        assertEquals(5, open(list, 1, "qtySpinner", "SELECT QUANTITY").getAdapter().getCount());
        // Closed without choosing, so the next open is checked against a new dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Row 1 has fewer sizes than its position + 1.
        pick(open(list, 1, "sizeSpinner", "SELECT SIZE"), 0);
        // Still 5 after picking size 0, so the stock comes from the size chosen in row 1, not from
        // the row's position.
        assertEquals(5, open(list, 1, "qtySpinner", "SELECT QUANTITY").getAdapter().getCount());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Earl Grey 8 Oz, a size past row 0: 6 in stock.
        pick(open(list, 0, "sizeSpinner", "SELECT SIZE"), 2);
        assertEquals("8.0Oz", field(list, 0, "sizeSpinner").getText().toString());
        // Six choices, the 8 Oz stock, confirm the lookup follows the chosen size index 2 in row
        // 0.
        assertEquals(6, open(list, 0, "qtySpinner", "SELECT QUANTITY").getAdapter().getCount());
    }

    @Test
    public void productCircleOpensItsDescription() throws Exception {
        ListView list = market();
        Activity market = (Activity) list.getContext();
        // The circle tagged with row 2 belongs to the third product, Chamomile Blend.
        list.findViewWithTag("rle_circle_2").performClick();
        Intent intent = shadowOf(market).getNextStartedActivity();
        assertEquals(TeaDescription.class.getName(), intent.getComponent().getClassName());

        Activity description = AppHost.show(intent);
        assertEquals("Chamomile Blend", ((TextView) description.findViewById(R.id.tea_name)).getText().toString());
        assertEquals("Chamomile flowers with mint and lemon, caffeine free.",
                ((TextView) description.findViewById(R.id.appearance_color)).getText().toString());
        assertEquals("chamomile,mint,lemon.", ((TextView) description.findViewById(R.id.aroma_projection)).getText().toString());
        assertEquals("50.0gms", ((TextView) description.findViewById(R.id.sizeSpinner)).getText().toString());
        assertEquals("1", ((TextView) description.findViewById(R.id.qtySpinner)).getText().toString());
        // Before any choice, the price tag shows the first size's price with the symbol after the
        // number.
        assertEquals("5.0$", ((TextView) description.findViewById(R.id.txt_price_tag)).getText().toString());

        pick(choices(description.findViewById(R.id.sizeSpinner)), 2);
        pick(choices(description.findViewById(R.id.qtySpinner)), 1);
        // After a choice, the price shows with the symbol first.
        assertEquals("$40.0", ((TextView) description.findViewById(R.id.txt_price_tag)).getText().toString());   // 2 × 250 g at 20.0

        // Recreated by the system, it still shows its product.
        ActivityController<TeaDescription> again = Robolectric.buildActivity(TeaDescription.class, intent).setup();
        again.recreate();
        assertEquals("Chamomile Blend", ((TextView) again.get().findViewById(R.id.tea_name)).getText().toString());
    }

    /** The description's sizes and quantities are its own product's (Sencha: one size, 5 in stock). */
    @Test
    public void descriptionOffersItsOwnProductsSizesAndStock() throws Exception {
        ListView list = market();
        list.findViewWithTag("rle_circle_1").performClick();
        Activity description = AppHost.show(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        TextView size = description.findViewById(R.id.sizeSpinner), quantity = description.findViewById(R.id.qtySpinner);
        // Picking Sencha's only size must leave its own stock of 5 as the quantity choices, not
        // another product's.
        pick(choices(size), 0);
        assertEquals("2.0Oz", size.getText().toString());
        assertEquals(5, choices(quantity).getAdapter().getCount());
    }

    /** The category grid, started by its Intent with its category's teas loaded: a circle for each. */
    @Test
    public void categoryGridShowsItsLoadedTeas() throws Exception {
        TeaMainTypes.SelectedCategory = "Green";
        // The TeaMainTypes lists are read by index: entry 1 of each list describes Matcha.
        TeaMainTypes.TypeId = new ArrayList<>(Arrays.asList("1", "2"));
        TeaMainTypes.Name = new ArrayList<>(Arrays.asList("Sencha", "Matcha"));
        TeaMainTypes.ThumbImage = new ArrayList<>(Arrays.asList("sencha.png", "matcha.png"));
        TeaMainTypes.Color = new ArrayList<>(Arrays.asList("6b8e23", "9acd32"));
        Activity grid = AppHost.show(new Intent(app, MarketPlaceTeasList.class));
        // The grid tags each tea's name as "tea_name_" plus its index, so tag 1 is the second tea,
        // Matcha.
        assertEquals("Matcha", ((TextView) grid.findViewById(R.id.scr_tea).findViewWithTag("tea_name_1")).getText().toString());
    }

    /** A product whose first size is out of stock: its row and its description open with no quantity. */
    @Test
    public void outOfStockProductOpensWithNoQuantity() throws Exception {
        ListView list = market();
        // This changes the shared product data in GlobalData. Binding row 1 again from a null view
        // makes the adapter read the changed stock, and the description opened next reads the same
        // data.
        GlobalData.allProducts.getData().get(1).getCost_json_list().get(0).setStock_status(0);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("", ((TextView) row.findViewById(R.id.qtySpinner)).getText().toString());

        list.findViewWithTag("rle_circle_1").performClick();
        Activity description = AppHost.show(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        assertEquals("", ((TextView) description.findViewById(R.id.qtySpinner)).getText().toString());
    }

    /** Cart rows, bound and bound again: each spinner holds its own product's sizes once; the price keeps its cents. */
    @Test
    public void cartRowsHoldTheirOwnSizesAndPricesWithCents() {
        // A plain Activity is enough as host, since the adapter only gets it as its context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson's string parsing accepts single-quoted JSON. Earl Grey is size 4 with quantity 3 at
        // 4.50, which gives 3 × 4.50 = 13.5, shown as "$13.5" with its cents kept.
        ArrayList<CartDetails> cart = new Gson().fromJson("[{'product_name':'Earl Grey','selected_size':'4','selected_quantity':'3',"
                + "'cost_dict_list':[{'price':'4.50','unit':'Ounce','size':'2'},{'price':'4.50','unit':'Ounce','size':'4'}]},"
                + "{'product_name':'Sencha','selected_size':'50','selected_quantity':'1','cost_dict_list':[{'price':'7','unit':'Gram','size':'50'}]}]",
                new TypeToken<ArrayList<CartDetails>>() {}.getType());
        RecyclerView rows = new RecyclerView(host);
        rows.setLayoutManager(new LinearLayoutManager(host));
        rows.setAdapter(new CartAdapter(host, cart));
        host.setContentView(rows);
        shadowOf(Looper.getMainLooper()).idle();
        // Binding every row a second time: the counts below stay at 2 and 1, which shows a rebind
        // does not add the sizes again.
        rows.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        View earlGrey = rows.findViewHolderForAdapterPosition(0).itemView, sencha = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(2, ((Spinner) earlGrey.findViewById(R.id.sizespinner)).getAdapter().getCount());
        Spinner senchaSizes = sencha.findViewById(R.id.sizespinner);
        assertEquals(1, senchaSizes.getAdapter().getCount());
        // A Gram size of 50 is shown as "50gms".
        assertEquals("50gms", senchaSizes.getAdapter().getItem(0));
        assertEquals("$13.5", ((TextView) earlGrey.findViewById(R.id.amount)).getText().toString());
    }

    @Test
    public void addToCartShowsTheProductPage() throws Exception {
        ListView list = market();
        Activity market = (Activity) list.getContext();
        // The cart button of row 2 opens the add-to-cart page for Chamomile Blend.
        list.findViewWithTag("2_cart").performClick();
        Intent intent = shadowOf(market).getNextStartedActivity();
        assertEquals(AddToCartActivity.class.getName(), intent.getComponent().getClassName());

        WebView page = AppHost.show(intent).findViewById(R.id.webView);
        // The page loaded is the server's shop path for that product.
        assertEquals(StandIns.server.url() + "/shop/chamomile-blend", shadowOf(page).getLastLoadedUrl());
    }
}
