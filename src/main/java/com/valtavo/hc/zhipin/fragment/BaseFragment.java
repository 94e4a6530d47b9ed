/*
 * Shared base for the app's fragments: it holds one prompt dialog made in onCreate, helpers that
 * set activity transition animations or scale a view, and checks for server response maps.
 * Subclasses use showPrompt and dismissPrompt only after onCreate has run. Network callbacks call
 * httpSuccess to decide whether a response can be used, and httpFailure to report a failed
 * request.
 */
package com.valtavo.hc.zhipin.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.dialog.PromptDialog;
import com.valtavo.hc.zhipin.util.ToastUtils;

import java.util.Map;

public class BaseFragment extends Fragment {

    /**
     * Created in onCreate with the host activity, so it is null before then and the prompt helpers
     * would throw.
     */
    private PromptDialog mPrompt;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrompt = new PromptDialog(getActivity(), R.style.prompt_dialog);
    }

    public void showPrompt(int text){
        mPrompt.setText(text);
        mPrompt.show();
    }

    public void dismissPrompt(){
        mPrompt.dismiss();
    }

    /**
     * overridePendingTransition applies to the activity switch that has just been started or
     * finished, so these helpers are called right after startActivity or finish.
     */
    public void animActIn(){
        getActivity().overridePendingTransition(
                R.anim.start_in_from_right, R.anim.start_out_from_left);
    }

    public void animActOut(){
        getActivity().overridePendingTransition(R.anim.finish_in_from_right, R.anim.finish_out_from_left);
    }

    public void animActAlphaIn(){
        getActivity().overridePendingTransition(R.anim.start_in_alpha, R.anim.translate_default);
    }

    /**
     * Shrinks the view to 0.86 of its size on both axes over 300 ms; animViewScaleNormal plays the
     * same change in reverse.
     */
    public void animViewScaleSmall(View view){
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.86f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.86f)).setDuration(300).start();
    }

    public void animViewScaleNormal(View view){
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0.86f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.86f, 1f)).setDuration(300).start();
    }

    public void animActAlphaInScaleHalf(){
        getActivity().overridePendingTransition(com.liu.chat.act.R.anim.slide_in_from_bottom, R.anim.translate_scale);
    }

    public void animActAlphaOut(){
        getActivity().overridePendingTransition(R.anim.translate_default, R.anim.finish_out_alpha);
    }

    /**
     * Returns true only when the map has a "ret" entry whose text parses to 0. For any other
     * integer it toasts the map's "msg" and returns false; for example, ret "3" shows the message
     * and gives false. A null map or a map without "ret" gives false with no toast. A "ret" that
     * is not integer text throws NumberFormatException.
     */
    protected boolean httpSuccess(Map<String, Object> map) {
        boolean result = true;
        if (map != null && map.containsKey("ret")) {
            int ret = Integer.parseInt(map.get("ret").toString());
            switch (ret) {
                case 0:
                    result = true;
                    break;
                default:
                    ToastUtils.makeText(getActivity(), map.get("msg").toString(), true).show();
                    result = false;
                    break;
            }
        } else {
            result = false;
        }
        return result;
    }

    protected void httpFailure() {
        // A failure that comes after the user left the screen has no context to show it in.
        if (getActivity() != null) {
            ToastUtils.makeText(getActivity(), R.string.timeout, true).show();
        }
    }
}
