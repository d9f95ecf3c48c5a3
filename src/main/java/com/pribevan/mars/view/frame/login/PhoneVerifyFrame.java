/*
 * Collects an area code and a phone number and asks TelephoneVerify to send a verification code to
 * the two joined together. The constructor launches PhoneNumberProxyActivity, installs the static
 * TelephoneVerify.Callback and phoneCodeListener, then initializes; initView binds the input
 * listeners and fills the area-code dropdown. In landscape the area and phone inputs swap places
 * with 1000 ms show/hide animations. isAreaHidden tracks which input is showing, and isAnimating
 * makes the send button ignore presses during a swap. A send result of 6, or the onSendCodeSuccess
 * callback, opens the verify code view, and onDestroyView drops the static callback.
 */
package com.pribevan.mars.view.frame.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.common.PhoneNumberProxyActivity;
import com.pribevan.mars.common.SMSProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.frame.base.BaseFrame;

public class PhoneVerifyFrame extends BaseFrame
{
    //region Variable
    private MaterialButton sendButton;
    private TextInputLayout areaInputLayout;
    private TextInputLayout phoneInputLayout;
    /** The watchers the last initView put on the fields; the next one replaces them. */
    private TextWatcher phoneWatcher, areaWatcher;
    /**
     * Holds the full entry picked from UjTools.GetAreaCodeList(), label included. stripNonDigits
     * takes the digits from it for the request and the prefix, and stripAreaLabel gives the
     * visible text. It is empty until an entry is chosen.
     */
    private String areaCode = "";
    /**
     * Set to true only when a number arrives through phoneCodeListener, which makes
     * onSendCodeSuccess open SMSProxyActivity before the verify code view. Nothing in this class
     * sets it back to false.
     */
    private boolean needsSmsProxy = false;
    /**
     * True once the showPhoneInput swap has finished in landscape, and false again after the
     * end-icon swap back. In portrait it stays false because no swap runs.
     */
    private boolean isAreaHidden = false;
    private boolean isLandscape;
    /**
     * True from the start to the end of either swap animation; the send button returns at once
     * while it is set.
     */
    private boolean isAnimating;
    //endregion

    public static PhoneCodeListener phoneCodeListener;

    public PhoneVerifyFrame(Object[] data)
    {
        super("view_mobile_phone_verify", data);
        // Launches PhoneNumberProxyActivity from MarsMain's current activity before the frame sets
        // itself up.
        startPhoneNumberActivity();
        // Installs both static hooks before initFrame() runs.
        setupCallbacks();
        initFrame();
    }

    private void bindListeners()
    {
        phoneInputLayout.getEditText().removeTextChangedListener(phoneWatcher);
        phoneInputLayout.getEditText().addTextChangedListener(phoneWatcher = new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit removes the phone error, so a validation message lasts only until the
                // user types or the delayed clear fires.
                phoneInputLayout.setError(null);
            }

            public void afterTextChanged(Editable s)
            {
            }
        });

        // The swap back to the area field exists only in landscape, where initView gives the phone
        // field a reply end icon.
        if (isLandscape)
        {
            phoneInputLayout.setEndIconOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Hides the icon that started this swap, so it can't be pressed again until
                    // showPhoneInput restores it.
                    phoneInputLayout.setEndIconVisible(false);

                    Animation showAnimation = loadShowAnimation();
                    // setFillAfter keeps each view at its final transform after the 1000 ms run
                    // instead of snapping back.
                    showAnimation.setFillAfter(true);
                    showAnimation.setDuration(1000);
                    showAnimation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            // The area field becomes visible as the animation starts so it can
                            // slide in. The phone field stops taking focus while it leaves.
                            isAnimating = true;
                            areaInputLayout.setVisibility(View.VISIBLE);
                            phoneInputLayout.getEditText().setFocusable(false);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // Both the edit text and its layout are hidden; showPhoneInput makes
                            // both visible again.
                            phoneInputLayout.getEditText().setVisibility(View.INVISIBLE);
                            phoneInputLayout.setVisibility(View.INVISIBLE);
                            isAreaHidden = false;
                            isAnimating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }
                    });


                    Animation hideAnimation = loadHideAnimation();
                    hideAnimation.setFillAfter(true);
                    hideAnimation.setDuration(1000);

                    // Both animations start together, area in and phone out, which is the reverse
                    // of showPhoneInput.
                    areaInputLayout.startAnimation(showAnimation);
                    phoneInputLayout.startAnimation(hideAnimation);

                }
            });
        }

        areaInputLayout.getEditText().removeTextChangedListener(areaWatcher);
        areaInputLayout.getEditText().addTextChangedListener(areaWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // This runs for every change, including setText from updatePrefix. Picking an area
                // entry therefore clears its error and, in landscape, swaps to the phone field.
                areaInputLayout.setError(null);
                showPhoneInput();
            }
        });

        sendButton.setOnClickListener(registerClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Presses during a swap are ignored because either field may be half hidden.
                if (isAnimating)
                    return;

                // Both fields are checked before anything is decided, so both errors can show at
                // once.
                if (areaInputLayout.getEditText().getText().toString().isEmpty())
                    areaInputLayout.setError(UjTools.GetStringResource("phone_area_please_select"));
                if (phoneInputLayout.getEditText().getText().toString().isEmpty())
                    phoneInputLayout.setError(UjTools.GetStringResource("phone_number_hint"));

                // An error still showing from an earlier press also counts here, because errors
                // stay until the user types or the 2 s clear runs.
                if (areaInputLayout.getError() != null || phoneInputLayout.getError() != null)
                {
                    // The area is filled but the phone is not. In landscape the phone field may
                    // still be hidden, so it is brought in to show its error.
                    if (!isAreaHidden && areaInputLayout.getError() == null)
                    {
                        //Update Layout
                        showPhoneInput();
                    }

                    clearErrorsDelayed();
                }
                else
                {
                    // The request number is the area entry's kept characters followed by the typed
                    // text: entry "+44 (label)" with input "1234" gives "+441234". The "010"
                    // prefix that updatePrefix may display is not used here.
                    String phone = stripNonDigits(areaCode) + phoneInputLayout.getEditText().getText().toString();
                    int result = TelephoneVerify.Instance().RequestSendVerifyCode(phone);
                    // Only results 2 and 6 are handled. Result 2 marks the phone field with the
                    // format prompt for 2 s, 6 opens the verify code view, and any other value
                    // leaves the form unchanged.
                    switch (result)
                    {
                        case 2:
                        {
                            phoneInputLayout.setError(UjTools.GetStringResource("phone_verify_format_prompt"));
                            clearErrorsDelayed();
                            break;
                        }
                        case 6:
                        {
                            showVerifyCodeFrame();
                        }
                    }
                }

            }

        }));
    }

    /**
     * Swaps the area field out and the phone field in, in landscape only; in portrait both fields
     * stay visible and this does nothing. When the animation starts, the phone field becomes
     * visible, focusable and focused, and its reply icon returns. isAreaHidden turns true only
     * when the 1000 ms run ends.
     */
    private void showPhoneInput()
    {
        if(isLandscape)
        {
            Animation showAnimation = loadShowAnimation();
            showAnimation.setFillAfter(true);
            showAnimation.setDuration(1000);
            showAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    isAnimating = true;
                    phoneInputLayout.setVisibility(View.VISIBLE);
                    phoneInputLayout.getEditText().setVisibility(View.VISIBLE);
                    phoneInputLayout.getEditText().setFocusableInTouchMode(true);
                    phoneInputLayout.getEditText().setFocusable(true);
                    phoneInputLayout.getEditText().requestFocus();
                    phoneInputLayout.setEndIconVisible(true);
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    areaInputLayout.setVisibility(View.INVISIBLE);
                    isAreaHidden = true;
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });


            Animation hideAnimation = loadHideAnimation();
            hideAnimation.setFillAfter(true);
            hideAnimation.setDuration(1000);

            areaInputLayout.startAnimation(hideAnimation);
            phoneInputLayout.startAnimation(showAnimation);
        }
    }

    /**
     * Clears both errors once, 2000 ms later; onTick does nothing at its 1000 ms interval. Each
     * call starts its own timer, so repeated presses queue repeated clears, and each clear also
     * wipes any error set in between.
     */
    private void clearErrorsDelayed()
    {
        new CountDownTimer(2000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                // The null checks keep the late clear from failing if the layouts were never
                // looked up.
                if(phoneInputLayout != null)
                    phoneInputLayout.setError(null);
                if(areaInputLayout != null)
                    areaInputLayout.setError(null);
            }
        }.start();
    }

    private void showVerifyCodeFrame()
    {
        // The static type is set before openFrame(999), so it is already in place when that view is
        // shown.
        VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Phone;
        UiManager.getInstance().openFrame(999);
    }

    private void setupCallbacks()
    {
        // Replaces the static TelephoneVerify.Callback, so only the newest frame gets its events
        // until clearCallback sets it to null. Only send success, remaining-count, lock-status and
        // area-list events do anything here.
        TelephoneVerify.Callback = new TelephoneVerify.VerifyCallback()
        {
            @Override
            public void onSendCodeSuccess()
            {
                // Opens SMSProxyActivity only when the number came through phoneCodeListener; the
                // verify code view is shown either way.
                if(needsSmsProxy)
                {
                    Intent smsIntent = new Intent(MarsMain.Instance().GetActivity(), SMSProxyActivity.class);
                    MarsMain.Instance().GetActivity().startActivity(smsIntent);
                }
                showVerifyCodeFrame();
            }

            @Override
            public void onCancelled()
            {
            }

            @Override
            public void onRemainingCountUpdated()
            {
                refreshHelperText();
            }

            @Override
            public void onSendCodeFailed()
            {
            }

            @Override
            public void onLockStatusChanged()
            {
                // Closes the current view only when the platform reports locked, a user is logged
                // in and the current view id is 123.
                if (TelephoneVerifyPlatform.Instance().GetLockStatus() &&
                        UiManager.getInstance().isLoggedIn() &&
                        UiManager.getInstance().getCurrentViewId() == 123)
                {
                    UiManager.getInstance().closeCurrentView();
                }
            }

            @Override
            public void onVerifySuccess()
            {
            }

            @Override
            public void onAreaCodeListLoaded()
            {
                // Rebuilds the dropdown from the newly loaded list between showing a finish
                // message and calling Dismiss(2000).
                WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("LoadingFinish"));
                setupAreaCodeDropdown();
                WaitProgressManager.Instance().Dismiss(2000);
            }

            @Override
            public void onVerifyFailed() {

            }
        };

        // Static, so each new frame replaces the listener set by the previous one.
        phoneCodeListener = new PhoneCodeListener()
        {
            @Override
            public void onPhoneCodeSelected(String phoneNum)
            {
                // The loop variable shadows the field, hence PhoneVerifyFrame.this.areaCode below.
                // The first entry whose kept characters appear anywhere in the number wins. For
                // "+441234", entry "+44 (label)" gives code "+44": the area becomes that entry and
                // the phone field gets "1234".
                for(String areaCode : UjTools.GetAreaCodeList())
                {
                    String code = stripNonDigits(areaCode);
                    if(phoneNum.contains(code))
                    {
                        //Update Area
                        PhoneVerifyFrame.this.areaCode = areaCode;
                        updatePrefix();

                        needsSmsProxy = true;
                        //Update Number
                        phoneInputLayout.getEditText().setText(phoneNum.replace(code, ""));
                        return;
                    }
                }

                // No entry matched, so only a toast appears and both fields keep their values.
                UjTools.SafeToast(UjTools.GetStringResource("phone_select_phone_not_supported"));
            }
        };
    }

    private void startPhoneNumberActivity()
    {
        Intent phoneNumberIntent = new Intent(MarsMain.Instance().GetActivity(), PhoneNumberProxyActivity.class);
        MarsMain.Instance().GetActivity().startActivity(phoneNumberIntent);
    }

    /**
     * Shows the request message plus the remaining bind-code count (for example, the message
     * followed by 3) as helper text, then clears both errors. It first repeats the close check
     * from onLockStatusChanged, so a count update can also close view 123.
     */
    private void refreshHelperText()
    {
        if (TelephoneVerifyPlatform.Instance().GetLockStatus() &&
                UiManager.getInstance().isLoggedIn() &&
                UiManager.getInstance().getCurrentViewId() == 123)
        {
            UiManager.getInstance().closeCurrentView();
        }

        String remainTimesStr = UjTools.GetStringResource("verify_code_request_msg") +
                String.valueOf(TelephoneVerifyPlatform.Instance().GetBindCodeRemainingCount());

        phoneInputLayout.setHelperText(remainTimesStr);
        areaInputLayout.setError(null);
        phoneInputLayout.setError(null);
    }

    private void setupAreaCodeDropdown()
    {
        int resourceId = UjTools.GetResourceId("layout", "list_item");
        String[] autoCompleteItems = UjTools.GetAreaCodeList();
        ArrayAdapter<String> listAdapter = null;
        // With a single entry there is nothing to choose: the dropdown icon is hidden, the adapter
        // stays null and that entry is selected at once. The list must hold at least one entry,
        // because [0] is read otherwise.
        if (autoCompleteItems.length > 1)
        {
            listAdapter = new ArrayAdapter<>(MarsMain.Instance().GetContext(),
                    resourceId,
                    autoCompleteItems);
        }
        else
        {
            areaInputLayout.setEndIconVisible(false);
            areaCode = UjTools.GetAreaCodeList()[0];
            updatePrefix();
        }

        AppCompatAutoCompleteTextView textView = (AppCompatAutoCompleteTextView) areaInputLayout.getEditText();
        // In the single-entry case setAdapter(null) leaves the field with no suggestions.
        textView.setAdapter(listAdapter);
        textView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Every entry that contains the clicked text is applied in turn with no break. The
                // last match becomes areaCode and the helper text refreshes once per match; the
                // clicked entry always matches itself.
                for (String entry : UjTools.GetAreaCodeList())
                {
                    if (entry.contains((String) adapterView.getItemAtPosition(position)))
                    {
                        areaCode = entry;
                        updatePrefix();
                        refreshHelperText();
                    }
                }
            }

        });
    }

    /**
     * Copies areaCode into both fields. The area field shows the entry without its label, and the
     * phone field's prefix shows its kept characters plus a space. setText fires the area text
     * watcher, which runs showPhoneInput.
     */
    private void updatePrefix()
    {
        // +8210 numbers are shown with the 010 prefix
        String areaCodeNum = stripNonDigits(areaCode);

        // This uses contains, not equals, so any value holding "+8210" gets the same prefix. Only
        // the display changes; the request built on send still uses stripNonDigits(areaCode).
        if(areaCodeNum.contains("+8210"))
        {
            areaCodeNum = "010";
        }

        AutoCompleteTextView textView = (AutoCompleteTextView) areaInputLayout.getEditText();
        // The false argument stops AutoCompleteTextView from filtering and opening the dropdown
        // for this programmatic text.
        textView.setText(stripAreaLabel(areaCode), false);

        phoneInputLayout.setPrefixText(areaCodeNum + " ");
    }

    private void clearCallback()
    {
        // Leaves both static hooks empty so TelephoneVerify events and a picked phone number stop
        // reaching this frame's views.
        TelephoneVerify.Callback = null;
        phoneCodeListener = null;
    }

    private Animation loadShowAnimation()
    {
        // Each call loads a new Animation, so the duration and listener a caller sets apply only
        // to that one swap.
        int resId = UjTools.GetResourceId("anim", "telephone_verify_show");
        return AnimationUtils.loadAnimation(MarsMain.Instance().GetContext(), resId);
    }

    private Animation loadHideAnimation()
    {
        int resId = UjTools.GetResourceId("anim", "telephone_verify_hide");
        return AnimationUtils.loadAnimation(MarsMain.Instance().GetContext(), resId);
    }

    private String stripNonDigits(String text)
    {
        // Removes every character except digits, commas and '+'; "+44 (label)" becomes "+44".
        return text.replaceAll( "[^\\d,+]", "" );
    }

    private String stripAreaLabel(String text)
    {
        // Returns the text before the first '(' with its trailing space, so "+44 (label)" becomes
        // "+44 ". Text without '(' comes back whole, and text starting with '(' gives "".
        return text.split("\\(")[0];
    }

    //region Override
    @Override
    protected void initView()
    {
        super.initView();

        setTitle(UjTools.GetStringResource("title_phone_vertify"));

        // Orientation is read once per initView; every landscape branch in this class uses this
        // cached value.
        isLandscape = UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        areaInputLayout = (TextInputLayout) findView("areaInputLayout");
        phoneInputLayout = (TextInputLayout) findView("phoneInputLayout");
        sendButton = (MaterialButton) findView("btnPhoneVerfiySend");


        isAnimating = false;
        // Landscape starts with only the area field visible; the phone field and its reply icon
        // appear after an area entry is picked.
        if(isLandscape)
        {
            phoneInputLayout.setVisibility(View.INVISIBLE);
            phoneInputLayout.setEndIconVisible(true);
            phoneInputLayout.setEndIconDrawable(UjTools.GetResourceId("drawable", "ic_baseline_reply_24"));
        }

        // Listeners are bound before the dropdown is filled, so a single-entry list selected
        // through updatePrefix already triggers the area watcher.
        bindListeners();
        setupAreaCodeDropdown();
    }

    @Override
    public void onRefresh()
    {
        // Rebuilds the whole view, which runs bindListeners and setupAreaCodeDropdown again.
        initView();
    }

    @Override
    protected void onDataChanged(Object[] data)
    {
        initView();
    }

    @Override
    protected void onDestroyView()
    {
        super.onDestroyView();
        clearCallback();
    }
    //endregion

    //region Interface

    public interface PhoneCodeListener
    {
        void onPhoneCodeSelected(String phoneNumber);
    }
    //endregion
}
