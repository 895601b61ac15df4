// Stand-in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing.activity). The camera and the
// decoder are a device: this fragment shows the scanner layout (the one set through
// CodeUtils.setFragmentArgs, or its own) and hands the text a scan delivers, through
// deliverScanResult, to its analyze callback.
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uuzuche.lib_zxing.view.ViewfinderView;

public class CaptureFragment extends Fragment {

    private CodeUtils.AnalyzeCallback analyzeCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args != null ? args.getInt(CodeUtils.LAYOUT_ID, -1) : -1;
        if (layoutId != -1) {
            return inflater.inflate(layoutId, container, false);
        }
        return new ViewfinderView(inflater.getContext(), null);
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    /** The scanner read this text; null or empty means the code could not be decoded. */
    public void deliverScanResult(String text) {
        if (analyzeCallback == null) return;
        if (text == null || text.length() == 0) {
            analyzeCallback.onAnalyzeFailed();
        } else {
            analyzeCallback.onAnalyzeSuccess(null, text);
        }
    }
}
