/*
 * Debounces typing in an auto-complete field and fills it with matching user accounts. Each change
 * at or above the view's threshold restarts a 600 ms countdown. When the countdown finishes, the
 * latest text is sent as loginName to an account lookup on a worker thread. The reply is parsed
 * back on the main thread into "accounter:accountNo" strings, which fill the suggestion adapter
 * and key a cache of account records that getAccountData reads. Shorter text cancels the pending
 * countdown and empties the adapter.
 */
package com.fenrazo.common.activity.wallet;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.adapter.SuggestionAdapter;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.scfreight.ScfAccountData;
import com.fenrazo.common.http.SyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountNameWatcher implements TextWatcher {
    /**
     * One timer is reused for the whole life of the watcher, so cancelling and starting it again
     * restarts the window and only the last change in 600 ms sends a request.
     */
    private final CountDownTimer timer;
    private final AutoCompleteTextView view;
    private final SuggestionAdapter adapter;
    /**
     * Set only once the text reaches the threshold, and read when the timer finishes, so the
     * request uses whatever text was saved last.
     */
    private CharSequence lastText;
    private String[] suggestions = {};
    /**
     * Maps each display string to its record; it is replaced by a new map on every reply, so
     * lookups only see the latest reply.
     */
    private HashMap<String, ScfAccountData> accountCache;
    private Context context;

    public AccountNameWatcher(AutoCompleteTextView editText, SuggestionAdapter adapter) {
        this.view = editText;
        this.adapter = adapter;
        this.timer = createTimer();
        // The application context is used for the error toast, so no activity is held by the
        // watcher.
        this.context = GlobalApplication.getInstance();
        this.accountCache = new HashMap<>();
    }

    private CountDownTimer createTimer() {
        // check search term at most every 600ms
        return new CountDownTimer(600, 600) {
            // Only onFinish matters; with interval equal to duration there is no useful tick.
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // check last changed search term and update results afterwards
                if (lastText.length() >= 0) {
                    final Map params = new HashMap<>();
                    params.put("loginName", lastText.toString());
                    // the lookup waits for the server off the main thread; its reply is read back on it
                    new Thread(new Runnable() {
                        public void run() {
                            SyncHttpClient client = new SyncHttpClient();
                            client.setTimeout(1000);
                            final String c = client.request("/scfreight/wallet/myWallet/findUserAccount", params, "get");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    // The cache is emptied before the return code is checked, so a
                                    // reply that is not Success clears earlier records while the
                                    // adapter keeps its old suggestions.
                                    accountCache = new HashMap<String, ScfAccountData>();
                                    ConvertData convertData = new ConvertData(c);
                                    if (convertData != null && convertData.getReturnCode().equals("Success")) {
                                        try {
                                            // Content must be a list of maps; a failed cast lands
                                            // in the catch below, where the adapter is still
                                            // untouched but the cache may be partly filled.
                                            ArrayList contentArray = (ArrayList) convertData.getContent();
                                            ScfAccountData resp;
                                            List<String> suggs = new ArrayList<String>();
                                            for (int i = 0; i < contentArray.size(); i++) {
                                                HashMap s = (HashMap) contentArray.get(i);
                                                resp = new ScfAccountData(s);
                                                // For example, accounter "Ops" and accountNo "1001"
                                                // give the key and suggestion "Ops:1001"; two
                                                // records with the same pair keep only the later one
                                                // in the cache but appear twice in the list.
                                                String accountInfo = resp.getAccounter() + ":" + resp.getAccountNo();
                                                accountCache.put(accountInfo, resp);
                                                suggs.add(accountInfo);
                                            }
                                            // update ui
                                            adapter.clear();
                                            suggestions = suggs.toArray(new String[0]);
                                            if (suggestions.length > 0) {
                                                for (String suggestion : suggestions) {
                                                    adapter.add(suggestion);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        };
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With a threshold of 2, typing "a" cancels and clears, while "ab" saves the text and
        // schedules a lookup.
        if (s.length() < view.getThreshold()) {
            // search term is shorter than threshold -> no results
            cancelSearch();

            // remove old result suggestions
            if (!adapter.isEmpty()) {
                adapter.clear();
            }

            return;
        }
        // save search term
        lastText = s;
        scheduleSearch();
    }

    /**
     * Cancelling first means a countdown already running never fires for older text.
     */
    private void scheduleSearch() {
        // abort old search and start a new one
        cancelSearch();
        startSearch();
    }

    private void startSearch() {
        // start countdown timer to check search term
        timer.start();
    }

    private void cancelSearch() {
        // abort old search
        timer.cancel();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // nothing to do
    }

    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * Returns the record only for an exact display string from the latest reply, and null when the
     * cache is empty or the key is absent.
     */
    public ScfAccountData getAccountData(String accountInfo){
        if(accountCache!=null && accountCache.size()>0){
            ScfAccountData data = accountCache.get(accountInfo);
            if(data !=null){
                return data;
            }
        }
        return null;
    }
}
