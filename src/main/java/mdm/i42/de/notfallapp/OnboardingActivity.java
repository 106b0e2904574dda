package mdm.i42.de.notfallapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.i42.mdm.notfallapp.core.util.DialogHelper;
import de.i42.mdm.notfallapp.core.util.Preferences;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mdm.i42.de.notfallapp.adapter.OnboardingAdapter;
import mdm.i42.de.notfallapp.application.TrisavoApplication;
import mdm.i42.de.notfallapp.indicator.CirclePageIndicator;
import mdm.i42.de.notfallapp.util.AppConfig;
import mdm.i42.de.notfallapp.util.Global;
import mdm.i42.de.notfallapp.util.Helper;

/**
 * Shows the onboarding pages in a ViewPager, reads the activation code and starts authentication.
 * On success it moves on to PermissionActivity.
 */
public class OnboardingActivity extends FragmentActivity implements TrisavoApplication.AuthenticatorCompletitionListener {
	private ViewPager mViewPager;
	private PagerAdapter mPageAdapter;
	private Context mContext;
	private DisplayMetrics mDisplayMetrics;
	private ImageView mBackgroundImageView;
	private EditText editText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding);

		mContext = this;

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mDisplayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

		mBackgroundImageView = findViewById(R.id.onboardingBackgroundImage);

		// With the small background the image is center-cropped to fill the screen. With the big
		// background it is left as laid out and scrolled sideways by the page listener below.
		if(!Global.CONFIG_ONBOARDING_BIG_BACKGROUND) {
			mBackgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_background));
			mBackgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		List<Map<String,String>> listOnboardingItems = new LinkedList<Map<String, String>>();

		// Array IDs
		int id = getResources().getIdentifier("item_onboarding_headline","array", getPackageName());
		String[] itemHeadline = getResources().getStringArray(id);

		id = getResources().getIdentifier("item_onboarding_text", "array", getPackageName());
		String[] itemText = getResources().getStringArray(id);

		// create onboarding items
		for(int i=0; i<itemHeadline.length; i++){
			String text = itemText[i];
			String headline = itemHeadline[i];
			listOnboardingItems.add(createItem(String.valueOf(i)+"/"+String.valueOf(itemHeadline.length), headline, text));
		}


		mViewPager = findViewById(R.id.onboardingPager);

		// create the adapter for the viewpager and insert all page views
		mPageAdapter = new OnboardingAdapter(this, listOnboardingItems);

		// onPageSelected looks pages up by child index, so the children have to be in page order
		// before the adapter is set.
		for(int i = 0; i < listOnboardingItems.size(); i++)
		{
			View page = (View) mPageAdapter.instantiateItem(mViewPager, i);
			// With PIN input the first tap on the field only focuses it, so the last page's Done
			// listener is set here.
			if(Global.CONFIG_ONBOARDING_WITH_PIN_INPUT && i == listOnboardingItems.size() - 1) {
				onboardingActivationCode(page);
			}
		}

		mViewPager.setAdapter(mPageAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

				if(Global.CONFIG_ONBOARDING_BIG_BACKGROUND){
					int backgroundImageWidth = mBackgroundImageView.getDrawable().getIntrinsicWidth();
					// The division is integer and is truncated before it becomes a float. Example:
					// a 1200 px image with 5 pages gives a step of 1200/6 = 200. On a 1080 px
					// screen the ratio is about 0.185. At position 2 with a 540 px offset the
					// padding is 400 + 100 = 500.
					float backgroundStepSize = backgroundImageWidth / (mPageAdapter.getCount() + 1);
					float offsetPixelsRatio = backgroundStepSize / mDisplayMetrics.widthPixels;
					float paddingStep = backgroundStepSize * position;
					float paddingStepOffset = offsetPixels * offsetPixelsRatio;

					int currentPadding = (int)paddingStep + (int)paddingStepOffset;
					// A negative left padding moves the image left, so the background drifts one
					// step per page.
					mBackgroundImageView.setPadding(currentPadding * -1, 0, 0, 0);

				}
			}

			@Override
			public void onPageSelected(int position) {

				// Page 0 gets no image or animation. Every later position needs a layout named
				// "screen" plus its index, e.g. "screen3", and that layout needs an imageMove
				// view.
				if(position > 0) {
					// Find the image container of the selected page
					ViewGroup mImageLayout = mViewPager.getChildAt(position).findViewById(R.id.onboardingImageView);
					// Clearing first keeps a reselected page from holding a second copy of its
					// image layout.
					mImageLayout.removeAllViews();

					// Inflate the image layout of the selected page
					String layoutName = "screen"+String.valueOf(position);
					int id = mContext.getResources().getIdentifier(layoutName,"layout", getPackageName());

					View screen = View.inflate(mContext, id, null);

					mImageLayout.addView(screen);

					// slide is the default animation. Positions 2, 3 and 4 replace it with
					// rotate_and_scale, alpha and rotate.
					Animation animation = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.slide);
					ImageView mImageview = screen.findViewById(R.id.imageMove);

					if(position == 2)
					{
						animation = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.rotate_and_scale);
					}
					if(position == 3)
					{
						animation = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.alpha);
					}
					if(position == 4)
					{
						animation = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.rotate);
					}

					mImageview.startAnimation(animation);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		CirclePageIndicator mIndicator = findViewById(R.id.onboardingIndicator);
		mIndicator.setViewPager(mViewPager);

	}

	@Override
	protected void onResume() {

		// Runs on every resume, not only on the first start.
		super.onResume();
		((TrisavoApplication)getApplication()).checkPushToken();

	}

	/**
	 * creates an item from given parameters
	 * @param pageIndex			first parameter
	 * @param header			second parameter
	 * @param text				third parameter
	 * @return					returns a map
	 */
	public Map<String, String> createItem(String pageIndex, String header, String text)
	{
		Map<String, String> item = new HashMap<String, String>();
		item.put("item_onboarding_pageindex", pageIndex);
		item.put("item_onboarding_header", header);
		item.put("item_onboarding_text", text);
		return item;
	}

	/**
	 * callback for the onboarding button
	 * @param v			the view containing the activation code input
	 */
	public void onboardingActivationCode(View v)
	{
		// v must contain both onboardingEditText and onboardingButton. The field is kept so that
		// authenticationFail can mark it.
		editText = v.findViewById(R.id.onboardingEditText);
		final Button button = v.findViewById(R.id.onboardingButton);

		// With PIN input the check runs only when the keyboard's Done action fires. Without it,
		// the check runs at once.
		if(Global.CONFIG_ONBOARDING_WITH_PIN_INPUT) {
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_DONE) {

						checkActivationCode(editText, button);
						handled = true;
					}
					return handled;
				}
			});
		}
		else {
			checkActivationCode(editText, button);
		}
	}

	/**
	 * checks if the internet connection is active, stores the activation code and starts the authentication
	 * @param editText		the editText which returns the activation code
	 */
	private void checkActivationCode(EditText editText, Button button){

		if (!Helper.isOnline(this)) {

			// When offline nothing is stored and authentication is not started.
			showAlertDialog(getString(R.string.error_header), getString(R.string.error_no_internet));
		}
		else {
			String activationCode = editText.getText().toString();
			// The code is stored under the PIN preference before authenticate is called, even when
			// it is empty.
			Preferences.set(AppConfig.getInstance(this).getPrefPinCodeId(), activationCode, this);

			// The button is hidden while the code is checked; a failure shows it again.
			button.setVisibility(View.GONE);
			((TrisavoApplication)getApplication()).authenticate(this);
		}
	}

	@Override
	public void authenticationFinished() {

		// This activity is not finished, so it stays on the back stack behind PermissionActivity.
		Intent intent = new Intent(OnboardingActivity.this, PermissionActivity.class);
		startActivity(intent);
	}

	@Override
	public void authenticationFail(Exception e) {

		editText.setTextColor(getResources().getColor(R.color.colorEmerencyRed));
		editText.setBackground(getResources().getDrawable(R.drawable.border_error));

		if (!Global.CONFIG_ONBOARDING_WITH_PIN_INPUT)
			((View) editText.getParent()).findViewById(R.id.onboardingButton).setVisibility(View.VISIBLE);

		// shake the editText in case of failed pincode
		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		editText.setAnimation(shake);
	}

	/**
	 * opens a custom alertdialog
	 * @param title				title of the dialog
	 * @param message			text of the dialog
	 */
	void showAlertDialog(String title, String message) {

		DialogHelper.showAlertWithTitleAndMessage(title,message,this);
	}

	/**
	 * hide the soft input keyboard
	 */
	private void hideKeyboard() {

		// Without a focused view there is no window token, so nothing is hidden.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
