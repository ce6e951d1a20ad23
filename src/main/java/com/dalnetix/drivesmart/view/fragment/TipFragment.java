/*
 * Shows a single driving tip. setTip records the tip and passes it to saveObject, and onCreateView
 * takes the tip back from recoverObject. The view then logs a tag-manager click event that names
 * the tip and fills a header, body text and image from the tip's resource IDs. When a resource ID
 * is zero, the header and body fall back to the tip's ID text and the image is left empty.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Tip;
import com.dalnetix.drivesmart.slidemenu.SlideMenuFragment;
import com.dalnetix.drivesmart.zentatix.ZentaTixCTagManager;
import com.dalnetix.drivesmart.util.UtilsLanguage;

import java.util.Locale;

public class TipFragment extends SlideMenuFragment {

    private static final String TAG = TipFragment.class.getSimpleName();
    private Tip tip;

    private TextView txtHeader;
    private TextView txtContent;
    private ImageView imgImage;

    /**
     * onCreateView reassigns the field from recoverObject, so the view does not read the value
     * stored here directly.
     */
    public void setTip(Tip tip) {
        this.tip = tip;
        saveObject(tip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        tip = (Tip) recoverObject(savedInstanceState);

        // Both labels replace the #Tip_name# placeholder. The first takes the tip ID; the second
        // takes the localized title, or the ID when the title resource is 0.
        ZentaTixCTagManager.sharedTCDemoTagManager().clickEvent("Driving_tips::::#Tip_name#".replace("#Tip_name#", tip.getId()), "Consejos_conduccion::::#Tip_name#".replace("#Tip_name#", tip.getTitleResourceId() != 0 ? getString(tip.getTitleResourceId()) : tip.getId()), "tips_detail");

        getActivity().setTitle(R.string.tips_title_bar);
        View gv = inflater.inflate(R.layout.fragment_tip, null);

        txtHeader = (TextView) gv.findViewById(R.id.txtHeader);
        txtContent = (TextView) gv.findViewById(R.id.txtContent);
        imgImage = (ImageView) gv.findViewById(R.id.imgImage);

        if (tip != null) {
            // A zero resource ID means there is no title string, so the header shows the raw ID.
            // Otherwise it shows the title upper-cased in the device locale.
            if (tip.getTitleResourceId() != 0)
                txtHeader.setText(UtilsLanguage.toUpperCase(getString(tip.getTitleResourceId()), Locale.getDefault()));
            else txtHeader.setText(tip.getId());

            if (tip.getContentResourceId() != 0)
                txtContent.setText(tip.getContentResourceId());
            else txtContent.setText(tip.getId());

            // A null bitmap clears the image view instead of leaving an earlier picture in place.
            if (tip.getImageResourceId() != 0)
                imgImage.setImageResource(tip.getImageResourceId());
            else imgImage.setImageBitmap(null);

        }

        return gv;

    }

}
