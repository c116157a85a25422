package com.belrelia.sdk.ui.fragments.marketplace;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelia.sdk.core.events.HttpClientCallback;
import com.belrelia.sdk.core.exceptions.NetworkException;
import com.belrelia.sdk.core.managers.flashseats.UserManager;
import com.belrelia.sdk.core.models.flashseats.BuyerFeeResponse;
import com.belrelia.sdk.core.models.flashseats.FindTicketOptions;
import com.belrelia.sdk.core.models.flashseats.OfferList;
import com.belrelia.sdk.ui.R;
import com.belrelia.sdk.ui.listeners.PurchaseOrderSummayListener;

import java.util.Map;

/**
 * The price of the chosen listing and quantity with the buyer's fees, as the Flash Seats API
 * reckons them. The total becomes the purchase's total (FindTicketOptions).
 */
public class PurchaseOrderSummaryFragment extends Fragment {

    private TextView ticketPrice;
    private TextView fees;
    private TextView totalPrice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_order_summary, container, false);
        ticketPrice = (TextView) view.findViewById(R.id.txtTicketPrice);
        fees = (TextView) view.findViewById(R.id.txtFees);
        totalPrice = (TextView) view.findViewById(R.id.txtTotalOrderPrice);
        return view;
    }

    public void setOrderDetails(OfferList offerList, final PurchaseOrderSummayListener listener) {
        Map<String, Object> params = UserManager.getInstance().auth();
        params.put("quantity", FindTicketOptions.getInstance().getSelectedQuantity());
        UserManager.client().get("offerlistings/" + offerList.offerListingId + "/buyerfees", params, false,
                BuyerFeeResponse.class, new HttpClientCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        BuyerFeeResponse fee = (BuyerFeeResponse) response;
                        boolean ok = fee.errorCode == 0;
                        if (ok && isAdded()) {
                            ticketPrice.setText(String.format("%.2f", fee.purchasePrice));
                            fees.setText(String.format("%s + %.2f + %.2f", fee.connectionFee, fee.salesTaxOnFee, fee.admissionTax));
                            totalPrice.setText(String.format(getString(R.string.txt_total_price), fee.totalPrice));
                            FindTicketOptions.getInstance().setTotalPrice(fee.totalPrice);
                        } else if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.error_fetching_buyer_fees), Toast.LENGTH_LONG).show();
                        }
                        listener.onResult(ok);
                    }

                    @Override
                    public void onFailure(NetworkException e) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.error_fetching_buyer_fees), Toast.LENGTH_LONG).show();
                        }
                        listener.onResult(false);
                    }
                });
    }
}
