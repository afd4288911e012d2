/*
 * Lets the user pick a colour and apply it as a flat background. The listener's c callback stores
 * the int it receives in selectedColor and paints pickedColorView with it. The OK button applies
 * selectedColor to EditTShirtsActivity's static edit layout, resets the four tool icons and
 * finishes the host activity.
 */
package com.fenrotia.makecustomtshirt.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.cytavel.pikolo.a_2;
import com.fenrotia.makecustomtshirt.Activities.EditTShirtsActivity;
import com.fenrotia.makecustomtshirt.R;

public class ChangeColorFragment extends Fragment {

    a_2 colorPicker;
    View pickedColorView;
    ImageView okButton;
    /**
     * Stays at the int default 0, which as an ARGB colour is fully transparent, if OK is pressed
     * before c has been called.
     */
    int selectedColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_changecolor, container, false);
        colorPicker = view.findViewById(R.id.colorPicker);
        pickedColorView = view.findViewById(R.id.pickedColor);
        okButton = view.findViewById(R.id.okgetbtn);

        // Only c acts; the a and b callbacks have empty bodies.
        colorPicker.setColorSelectionListener(new com.cytavel.pikolo.f.a_2() {
            @Override
            public void a(int color) {

            }

            @Override
            public void b(int color) {

            }

            @Override
            public void c(int color) {
                selectedColor = color;
                pickedColorView.setBackgroundColor(color);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies whatever value was stored last, without checking that any was picked.
                EditTShirtsActivity.shirtEditLayout.setBackgroundColor(selectedColor);
                EditTShirtsActivity.changeBgButton.setImageResource(R.mipmap.change_bg_unpress);
                EditTShirtsActivity.addStickerButton.setImageResource(R.mipmap.add_sticker_unpress);
                EditTShirtsActivity.addTextButton.setImageResource(R.mipmap.add_text_unpress);
                EditTShirtsActivity.addLogoButton.setImageResource(R.mipmap.add_logo_unpress);
                getActivity().finish();
            }
        });

        return view;
    }
}
