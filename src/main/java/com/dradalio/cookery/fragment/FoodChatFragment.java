/*
 * Runs one public group chat screen on QuickBlox for a user who is already logged into the app. It
 * signs up or signs in to QuickBlox, logs into the chat service, and takes the first loaded dialog
 * only if it is a public group. It then joins that dialog and pages its history into a ListView
 * through ChatAdapter. Each step starts the next from an asynchronous callback, in the chain
 * goToMain, sign-up or sign-in, finishSign, getChatDialogs, initChat, joinGroupChat and
 * loadChatHistory; any failure hides the progress dialog and shows a toast. SharedPreferences
 * flags record how far sign-in got, so later visits skip steps, and live messages that arrive
 * before the adapter exists are buffered until the first history page is loaded.
 */
package com.dradalio.cookery.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.model.QBUser;
import com.dradalio.cookery.R;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.adapter.ChatAdapter;
import com.dradalio.cookery.app.App;
import com.dradalio.cookery.chat.ChatHelper;
import com.dradalio.cookery.chat.PaginationHistoryListener;
import com.dradalio.cookery.chat.QbChatDialogMessageListenerImp;
import com.dradalio.cookery.utils.Constant;
import com.dradalio.cookery.utils.PostData;
import com.dradalio.cookery.utils.utilities;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodChatFragment extends Fragment {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ProgressDialog dialog;

    private ListView listView;
    private EditText edit_chat_message;
    private RelativeLayout lay_text_send;
    private QBChatDialog qbChatDialog;
    private ChatMessageListener chatMessageListener;
    /**
     * Offset of the next history page to request; loadChatHistory advances it as soon as a request
     * is queued, and onError rolls it back.
     */
    private int skipPagination = 0;
    private ChatAdapter chatAdapter;
    /**
     * Live messages received while chatAdapter is still null; showMessage creates this list when
     * first needed, and it is read only when the first history page builds the adapter.
     */
    private ArrayList<QBChatMessage> unShownMessages;
    private TextView text_send, text_top_note;
    private LinearLayout lay_top_note;
    private ImageView image_close;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences file is named after the app_name string; it holds both the app login
        // state and the QuickBlox sign-in flags that this class reads and writes.
        preferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = preferences.edit();

        dialog = new ProgressDialog(getActivity(), R.style.LoadingDialogTheme);
        // The user cannot dismiss the loading dialog, so only hideProgressDialog closes it, and
        // every failure path in the callback chain must call it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_food_chat, container, false);

        edit_chat_message = (EditText) rootView.findViewById(R.id.edit_chat_message);
        lay_text_send = (RelativeLayout) rootView.findViewById(R.id.lay_text_send);
        listView = (ListView) rootView.findViewById(R.id.listView);
        text_send = (TextView) rootView.findViewById(R.id.text_send);
        text_top_note = (TextView) rootView.findViewById(R.id.text_top_note);
        image_close = (ImageView) rootView.findViewById(R.id.image_close);
        lay_top_note = (LinearLayout) rootView.findViewById(R.id.lay_top_note);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Chat setup runs only when Constant.isGoFragFeatures is set; otherwise the views are
        // inflated but no chat is started.
        if (Constant.isGoFragFeatures) {
            Constant.fragmentNumber = 13;
            ((MainCategoryActivity) getActivity()).text_top_bar.setText("Food \u2019N\u2019 Chat");

            // A user not logged into the app gets the login error dialog, tagged "foodChat",
            // instead of the chat.
            if(preferences.getBoolean("isLogin", false)) {
                goToMain();
            } else {
                utilities.errordlg_login(getActivity(), "foodChat");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Chat notifications stay suppressed while this screen is in the foreground; onStop turns
        // them back on.
        Constant.SHOW_NOTIFICATION = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        Constant.SHOW_NOTIFICATION = true;
    }

    @Override
    public void onDestroy() {
        utilities.hideForceKeyboard(getActivity());
        // Removes the message listener so the dialog stops calling showMessage on a destroyed
        // fragment.
        releaseChat();

        super.onDestroy();
    }

    private void releaseChat() {
        if (qbChatDialog != null) {
            if (chatMessageListener != null) {
                qbChatDialog.removeMessageListrener(chatMessageListener);
            }
        }
    }

    public void goToMain() {
        ((MainCategoryActivity)getActivity()).initTopRight();

        showProgressDialog();
        // Clears all chat state so a repeated call starts again from page zero with a new adapter
        // and an empty buffer.
        initValue();

        ((App) getActivity().getApplication()).showAd(getActivity(), "interstitial", null, null);

        lay_top_note.setVisibility(View.VISIBLE);
        // A selected, focused TextView can scroll as a marquee when its layout enables that, so
        // the long note stays readable on one line.
        text_top_note.setSelected(true);
        text_top_note.requestFocus();

        // A stored "language" of "0" selects the alternate-language note; any other value,
        // including the empty default, shows the English note.
        if(preferences.getString("language", "").equals("0")) {
            String top_note = "\u0d1a\u0d3e\u0d31\u0d4d\u0d31\u0d4d \u0d2e\u0d46\u0d38\u0d4d\u0d38\u0d47\u0d1c\u0d4d \u0d28\u0d4b\u0d1f\u0d4d\u0d1f\u0d3f\u0d2b\u0d3f\u0d15\u0d4d\u0d15\u0d47\u0d37\u0d28\u0d3e\u0d2f\u0d3f \u0d28\u0d3f\u0d19\u0d4d\u0d19\u0d33\u0d41\u0d1f\u0d46 \u0d2b\u0d4b\u0d7a \u0d38\u0d4d\u200c\u0d15\u0d4d\u0d30\u0d40\u0d28\u0d3f\u0d7d \u0d35\u0d30\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d4d \u0d12\u0d34\u0d3f\u0d35\u0d3e\u0d15\u0d4d\u0d15\u0d23\u0d2e\u0d46\u0d19\u0d4d\u0d15\u0d3f\u0d7d \u0d1a\u0d3e\u0d31\u0d4d\u0d31\u0d4d \u0d31\u0d42\u0d02 \u0d38\u0d46\u0d31\u0d4d\u0d31\u0d3f\u0d19\u0d4d\u0d38\u0d3f\u0d7d \u0d2a\u0d4b\u0d2f\u0d3f \u0d2e\u0d46\u0d38\u0d4d\u0d38\u0d47\u0d1c\u0d4d \u0d28\u0d4b\u0d1f\u0d4d\u0d1f\u0d3f\u0d2b\u0d3f\u0d15\u0d4d\u0d15\u0d47\u0d37\u0d7b  \u0d13\u0d2b\u0d4d  \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d3e\u0d35\u0d41\u0d28\u0d4d\u0d28\u0d24\u0d3e\u0d23\u0d4d.";
            text_top_note.setText(top_note);
        } else {
            String top_note = "Dear user, if you facing disturbance due to this push chat message you can simply off chat notification from chatroom settings.";
            text_top_note.setText(top_note);
        }

        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_top_note.setVisibility(View.GONE);
            }
        });

        // Chooses where to enter the sign-in chain. If the user has never signed in, the chain
        // starts with sign-up. If the user signed in but isPassQBSignIn is false, it retries
        // sign-in, so isQBLogin true with isPassQBSignIn false goes to signInToQBWithNewPWD. If
        // both flags are true, it goes straight to the chat login.
        if (!preferences.getBoolean("isQBLogin", false)) {
            signUpQB();
        } else {
            if (!preferences.getBoolean("isPassQBSignIn", false)) {
                signInToQBWithNewPWD();
            } else {
                getChatDialogs();
            }
        }
    }

    private void signUpQB() {
        QBUser qbUser = new QBUser();
        qbUser.setLogin(preferences.getString("email", ""));
        qbUser.setPassword("YOUR_QB_PASSWORD");

        // Both results continue to sign-in, so a sign-up failure on its own never stops the flow.
        ChatHelper.getInstance().signUpToQB(qbUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                signInToQBWithNewPWD();
            }

            @Override
            public void onError(QBResponseException e) {
                signInToQBWithNewPWD();
            }
        });
    }

    private void signInToQBWithNewPWD() {
        final QBUser qbUser = new QBUser();
        qbUser.setLogin(preferences.getString("email", ""));
        qbUser.setPassword("YOUR_QB_PASSWORD");

        // A failure here is not shown to the user; it falls through to a second sign-in attempt
        // with the other password.
        ChatHelper.getInstance().signInToQB(qbUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                finishSign(qbUser, "YOUR_QB_PASSWORD");
            }

            @Override
            public void onError(QBResponseException e) {
                signInToQBWithOldPWD();
            }
        });
    }

    private void signInToQBWithOldPWD() {
        final QBUser qbUser = new QBUser();
        qbUser.setLogin(preferences.getString("email", ""));
        qbUser.setPassword("{YOUR_QB_PASSWORD}");

        ChatHelper.getInstance().signInToQB(qbUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                finishSign(qbUser, "{YOUR_QB_PASSWORD}");
            }

            // This is the end of the chain: both passwords failed, so the user sees the error and
            // the flags stay unset.
            @Override
            public void onError(QBResponseException e) {
                hideProgressDialog();
                Toast.makeText(getActivity(), "Failed your request! Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saves the sign-in state so later visits go straight to getChatDialogs, and stores the
     * password that worked so the chat login uses that same one.
     */
    private void finishSign(QBUser qbUser, String password) {
        editor.putBoolean("isQBLogin", true);
        editor.putBoolean("isPassQBSignIn", true);
        editor.putString("qbUserId", String.valueOf(qbUser.getId()));

        // The nickname is written only when it is non-empty, so an account with no full name never
        // erases a nickname that was saved earlier.
        if (!TextUtils.isEmpty(qbUser.getFullName()))
            editor.putString("qbNickName", qbUser.getFullName());

        editor.putString("savedQbPassword", password);
        // commit() writes synchronously, so getChatDialogs reads the new qbUserId and password
        // from preferences right after this.
        editor.commit();

        getChatDialogs();
    }

    /**
     * Requires qbUserId to be stored already, which finishSign does; Integer.parseInt on the empty
     * default would throw NumberFormatException.
     */
    public void updateQBUser(final String newfullName) {
        final QBUser qbUser = new QBUser();
        qbUser.setId(Integer.parseInt(preferences.getString("qbUserId", "")));
        qbUser.setFullName(newfullName);

        showProgressDialog();

        ChatHelper.getInstance().updateQBUser(qbUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                hideProgressDialog();

                // The local nickname changes only after the server confirms; on error the stored
                // nickname stays as it was.
                editor.putString("qbNickName", newfullName);
                editor.commit();
            }

            @Override
            public void onError(QBResponseException e) {
                hideProgressDialog();
            }
        });
    }

    private void initValue() {
        qbChatDialog = null;
        chatMessageListener = null;
        skipPagination = 0;
        chatAdapter = null;
        unShownMessages = null;
    }

    private void getChatDialogs() {
        QBUser qbUser = new QBUser();
        qbUser.setId(Integer.parseInt(preferences.getString("qbUserId", "")));
        qbUser.setLogin(preferences.getString("email", ""));

        if (!TextUtils.isEmpty(preferences.getString("qbNickName", "")))
            qbUser.setFullName(preferences.getString("qbNickName", ""));

        // If no password has been saved, the chat login falls back to the second password used by
        // signInToQBWithOldPWD.
        if (TextUtils.isEmpty(preferences.getString("savedQbPassword", ""))) {
            qbUser.setPassword("{YOUR_QB_PASSWORD}");
        } else {
            qbUser.setPassword(preferences.getString("savedQbPassword", ""));
        }

        ChatHelper.getInstance().loginToChatService(qbUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                // Dialogs are loaded only after the chat login succeeds.
                ChatHelper.getInstance().loadDialogs(new QBEntityCallback<ArrayList<QBChatDialog>>() {
                    @Override
                    public void onSuccess(ArrayList<QBChatDialog> qbChatDialogs, Bundle bundle) {
                        //for group
                        if (qbChatDialogs.size() > 0 && qbChatDialogs.get(0).getType().equals(QBDialogType.PUBLIC_GROUP)) {
                            qbChatDialog = qbChatDialogs.get(0);

                            chatMessageListener = new ChatMessageListener();
                            // The listener is attached before the join and the first history load,
                            // so messages delivered in between are caught and buffered by
                            // showMessage.
                            qbChatDialog.addMessageListener(chatMessageListener);
                            initChat();
                        } else {
                            hideProgressDialog();
                            showErrorMsg();
                        }
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        hideProgressDialog();
                        showErrorMsg();
                    }
                });
            }

            @Override
            public void onError(QBResponseException e) {
                hideProgressDialog();
                showErrorMsg();
            }
        });
    }

    private void initChat() {
        // Only PUBLIC_GROUP proceeds to join; every other type ends the chain with the error
        // toast.
        switch (qbChatDialog.getType()) {
            case PUBLIC_GROUP:
                joinGroupChat();
                break;

            default:
                hideProgressDialog();
                showErrorMsg();
                break;
        }
    }

    private void joinGroupChat() {
        ChatHelper.getInstance().join(qbChatDialog, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid, Bundle bundle) {
                loadChatHistory();
            }

            @Override
            public void onError(QBResponseException e) {
                hideProgressDialog();
                showErrorMsg();
            }
        });
    }

    private void loadChatHistory() {
        // The request uses the current offset. The increment at the end of this method runs
        // straight after the request is queued, so the first call asks for skip 0 and leaves
        // skipPagination at CHAT_HISTORY_ITEMS_PER_PAGE.
        ChatHelper.getInstance().loadChatHistory(qbChatDialog, skipPagination, new QBEntityCallback<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> messages, Bundle bundle) {
                // Each page is reversed before it reaches the adapter, so the list shows its
                // messages in the opposite of the order the service returned them.
                Collections.reverse(messages);

                // The first page builds the adapter and runs the one-time setup. Later pages,
                // requested through downloadMore, take the else branch.
                if (chatAdapter == null) {
                    chatAdapter = new ChatAdapter(getActivity(), messages);
                    chatAdapter.setPaginationHistoryListener(new PaginationHistoryListener() {
                        @Override
                        public void downloadMore() {
                            // The adapter asks for older history here, and this call reuses the
                            // offset that the previous request already advanced.
                            loadChatHistory();
                        }
                    });

                    // Merges the buffered live messages into the first page and skips any already
                    // present, so a message that was both loaded and delivered live appears once.
                    if (unShownMessages != null && !unShownMessages.isEmpty()) {
                        List<QBChatMessage> chatList = chatAdapter.getList();

                        for (QBChatMessage message : unShownMessages) {
                            if (!chatList.contains(message)) {
                                chatAdapter.add(message);
                            }
                        }
                    }

                    listView.setAdapter(chatAdapter);
                    listView.setDivider(null);

                    hideProgressDialog();
                    // Runs after the adapter is set and the buffer merged, so the last row
                    // includes the live messages.
                    scrollMessageListDown();

                    if (TextUtils.isEmpty(preferences.getString("qbNickName", ""))) {
                        ((MainCategoryActivity) getActivity()).showNickDialog();
                    }

                    // The chat alarm is shown once per install; the flag is committed before the
                    // alarm is shown.
                    if (!preferences.getBoolean("isShowChatAlarm", false)) {
                        editor.putBoolean("isShowChatAlarm", true);
                        editor.commit();

                        ((MainCategoryActivity) getActivity()).showChatAlarm();
                    }
                } else {
                    // Later pages only extend the existing adapter; they never rebuild it or
                    // repeat the first-load dialogs.
                    chatAdapter.addList(messages);
                    listView.setSelection(messages.size());
                }

                edit_chat_message.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The send label is gray while the box is empty and blue otherwise; this
                        // is only a hint, because the click handler checks the length itself.
                        if (edit_chat_message.getText().toString().length() == 0) {
                            text_send.setTextColor(getResources().getColor(R.color.gray));
                        } else {
                            text_send.setTextColor(getResources().getColor(R.color.text_blue));
                        }
                    }
                });

                lay_text_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sending needs a nickname; without one the nickname dialog opens and the
                        // typed text stays in the box.
                        if (TextUtils.isEmpty(preferences.getString("qbNickName", ""))) {
                            ((MainCategoryActivity) getActivity()).showNickDialog();
                        } else {
                            if (edit_chat_message.getText().toString().length() > 0) {
                                sendChatMessage(edit_chat_message.getText().toString(), null);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(QBResponseException e) {
                hideProgressDialog();
                // roll back the page offset so the failed page can be requested again
                skipPagination = skipPagination - ChatHelper.CHAT_HISTORY_ITEMS_PER_PAGE;
                showErrorMsg();
            }
        });

        // This step is exactly what the onError rollback subtracts, so a failed page is requested
        // again at the same offset.
        skipPagination = skipPagination + ChatHelper.CHAT_HISTORY_ITEMS_PER_PAGE;
    }

    private void scrollMessageListDown() {
        // Selects the last row so the newest message is in view.
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * An attachment takes priority over text and gets the body "[attachment]". For a text message
     * the box is cleared before sending and the text is put back if the connection is down. The
     * notification is posted only after sendMessage returns without an exception.
     */
    public void sendChatMessage(String text, QBAttachment attachment) {
        QBChatMessage chatMessage = new QBChatMessage();

        if (attachment != null) {
            chatMessage.setBody("[attachment]");
            chatMessage.addAttachment(attachment);
        } else {
            chatMessage.setBody(text);
            edit_chat_message.setText("");
        }

        chatMessage.setMarkable(true);
        // save_to_history asks the chat service to keep the message in the dialog history. The
        // user and profile_image properties carry the sender's nickname and profile value to the
        // clients that display the message.
        chatMessage.setProperty("save_to_history", "1");
        chatMessage.setProperty("user", preferences.getString("qbNickName", ""));
        chatMessage.setProperty("profile_image", preferences.getString("profile", ""));

        try {
            qbChatDialog.sendMessage(chatMessage);
            // For an attachment the notification text is the placeholder body, not a file name.
            sendChatNotification(chatMessage.getBody());
        } catch (SmackException.NotConnectedException e) {
            if (attachment == null)
                edit_chat_message.setText(text);
            showErrorMsg();
        }
    }

    /**
     * Before the first history page creates the adapter, messages are held in unShownMessages;
     * after that they go straight into the list, which scrolls to the bottom.
     */
    public void showMessage(QBChatMessage message) {
        if (chatAdapter != null) {
            chatAdapter.add(message);
            scrollMessageListDown();
        } else {
            if (unShownMessages == null) {
                unShownMessages = new ArrayList<>();
            }

            unShownMessages.add(message);
        }
    }

    /**
     * Each incoming message is shown or buffered first and then reported as read for the current
     * dialog.
     */
    private class ChatMessageListener extends QbChatDialogMessageListenerImp {
        @Override
        public void processMessage(String dialogId, QBChatMessage qbChatMessage, Integer senderId) {
            showMessage(qbChatMessage);

            setMarkRead(qbChatMessage);
        }
    }

    /**
     * Marks a single message as read through the REST API; both the result and any error are
     * ignored.
     */
    private void setMarkRead(QBChatMessage qbChatMessage) {
        StringifyArrayList<String> chatMessageIds = new StringifyArrayList<>();
        chatMessageIds.add(qbChatMessage.getId());

        QBRestChatService.markMessagesAsRead(qbChatDialog.getDialogId(), chatMessageIds).performAsync(new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid, Bundle bundle) {

            }

            @Override
            public void onError(QBResponseException e) {

            }
        });
    }

    private void sendChatNotification(final String content) {
        // The context is captured before the thread starts, because getActivity() can return null
        // once the fragment is detached.
        final Context context = getActivity();
        Thread notificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a network the post is silently skipped; JSON and I/O failures are only
                // printed.
                if (utilities.isNetworkAvailable(context)) {
                    PostData postData = new PostData(context);

                    String url = "https://chat-notify.example/cook/api/main/index";

                    JSONObject postDataParams = new JSONObject();
                    try {
                        postDataParams.put("method", "send_chatting_message");
                        postDataParams.put("user_id", preferences.getString("userId", ""));
                        // The message is prefixed with the sender's nickname, so a nickname "Ann"
                        // and content "hi" become "Ann: hi".
                        postDataParams.put("message", preferences.getString("qbNickName", "") + ": " + content);

                        postData.JSON_POST(new URL(url), postDataParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        notificationThread.start();
    }

    private void showProgressDialog() {
        // Returns early if the dialog is already showing, so nested steps that call this do not
        // reapply the layout. The custom layout is set after show() because ProgressDialog sets
        // its own content when it is created.
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        dialog.setContentView(R.layout.dialog_loading);
    }

    private void hideProgressDialog() {
        // Does nothing when the dialog is not showing, so every failure path can call it without
        // checking first.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    private void showErrorMsg() {
        Toast.makeText(getActivity(), "It seems some errors occur in the chatting service! Please try again later.", Toast.LENGTH_SHORT).show();
    }
}
