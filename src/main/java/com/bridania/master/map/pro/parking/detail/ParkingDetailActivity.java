/*
 * Hosts the profile screen for one parking lot, identified by the required "ModelId" intent extra,
 * and answers the map callbacks of ParkingDetailFragment. createFragment loads the Parking through
 * ModelCore and wraps it in a detail fragment. The callbacks open the map tab, the map with this
 * lot's id, or a review dialog.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.bridania.master.util.BundleUtils;
import com.debug.log.DebugLog;

import java.io.Serializable;

public class ParkingDetailActivity extends ProfileActivity implements ParkingDetailFragment.MapCallbacks {

    @Override
    public final ProfileFragment createFragment() {
        // The extra is cast to Long and unboxed, so it must be stored as a Long.
        long parkingId = (Long)BundleUtils.getRequired("ModelId", new Bundle[]{getIntent().getExtras()});
        DebugLog.log("ParkingId: " + parkingId);

        Parking model;

        // If the model cannot be loaded, the stack trace is printed and null is returned instead
        // of a fragment.
        try {
            model = (Parking)ModelCore.getInstance().getModel(Model.ModelType.PARKING, parkingId, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return ParkingDetailFragment.newInstance(model);
    }

    @Override
    public void onClickMap() {
        startActivity(new Intent(this, MapTabActivity.class));
    }

    @Override
    public final void onClickDirections() {
        Intent intent = new Intent(this, MapTabActivity.class);
        // Unlike onClickMap, which opens the map tab with no extras, this forwards the same
        // ModelId together with show_parking_map set to true.
        intent.putExtra("ModelId", (Serializable) BundleUtils.getRequired("ModelId", new Bundle[]{getIntent().getExtras()}));
        intent.putExtra("show_parking_map", true);
        startActivity(intent);
    }

    @Override
    public void onClickWriteReview(long modelId) {
        // The id comes from the fragment's callback, not from this activity's intent, and the
        // dialog is shown with a null tag.
        ReviewPOIDialogFragment.newInstance(modelId).show(getSupportFragmentManager(), null);
    }
}
