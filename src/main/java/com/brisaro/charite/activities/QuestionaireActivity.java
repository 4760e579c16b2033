/*
 * Shows one question group of a JSON questionnaire from the app's assets as a screen of answer
 * widgets. It restores earlier answers, checks them on submit and moves between groups by
 * restarting itself with another group index. onCreate first loads the saved answers into
 * mAnswerMap and then parses the asset. Each parse method builds a widget, seeds it from that map
 * and adds it to the shared widgets list. submit walks that list to mark empty questions.
 * persistQuestionGroup gathers every widget's values into a PersistQuestionGroupTask. On the last
 * group it also asks for a sync and stamps a send date.
 */
package com.brisaro.charite.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.model.Diary;
import com.brisaro.charite.persistence.Contract;
import com.brisaro.charite.persistence.PersistQuestionGroupTask;
import com.brisaro.charite.util.Util;
import com.brisaro.charite.views.TextViewPlus;
import com.brisaro.charite.views.templates.AnswerViewHolder;
import com.brisaro.charite.views.templates.DateView;
import com.brisaro.charite.views.templates.FreetextInputView;
import com.brisaro.charite.views.templates.MCQEditableDialog;
import com.brisaro.charite.views.templates.MCQView;
import com.brisaro.charite.views.templates.MatrixView;
import com.brisaro.charite.views.templates.MultiNumeralDouble;
import com.brisaro.charite.views.templates.MultiNumeralSelectView;
import com.brisaro.charite.views.templates.NumeralInputView;
import com.brisaro.charite.views.templates.NumeralInputViewDouble;
import com.brisaro.charite.views.templates.NumeralPickerView;
import com.brisaro.charite.views.templates.QuestionDividerMarkable;
import com.brisaro.charite.views.templates.StyledText;
import com.brisaro.charite.views.templates.SubTitle;
import com.brisaro.charite.views.templates.YesNoMaybeView;
import com.brisaro.charite.views.templates.YesNoView;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IClosable;
import com.brisaro.charite.views.templates.interfaces.IMarkable;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class QuestionaireActivity extends BackActivity {
	public static final String TAG = QuestionaireActivity.class.getSimpleName();
	public static final String INTENT_EXTRA_NUMBER = "number";
	public static final String INTENT_EXTRA_DATE = "date";
	public static final String INTENT_EXTRA_QUESTION_GROUP = "questionGroup";
	public static final String INTENT_EXTRA_ID = "id";
	public static final String INTENT_EXTRA_NAME = "name";
	/**
	 * Read with a default of -1, which parseQuestionaire treats as "no date given".
	 */
	public static final String INTENT_EXTRA_DATE_LONG ="date_long"; 

    /**
     * Key names looked up in the questionnaire JSON asset.
     */
    private static final String VALUE_SELECTED = "valueSelected";
    private static final String VALUE_UNSELECTED = "valueUnselected";
    private static final String POSTFIX = "postfix";
    private static final String WISHED = "wished";
    private static final String TITLE = "title";
    private static final String REQUIRED = "required";
    private static final String EDITABLE_LABEL_ID = "editableLabelId";
    private static final String DESCRIPTION = "description";
    // JSONObject
    private static final String CHILD = "child";
    private static final String LABELS = "labels";
    private static final String BEGIN_INDEX = "beginIndex";
    private static final String END_INDEX = "endIndex";
    private static final String OPTIONAL = "optional";
    // JSONArray
    private static final String CHILDS = "childs";
    private static final String QUESTIONNAIRE = "questionnaire";
    private static final String LABEL = "label";
    private static final String SUBTITLE = "subtitle";
    private static final String QUESTION = "question";
    private static final String PREFIX = "prefix";
    // JSONArray
    private static final String QUESTIONGROUPS = "questiongroups";
    // JSONArray
    private static final String ITEMS = "items";
    private static final String MATRIX_VIEW = "matrixView";
    private static final String UNIQUE = "unique";
    private static final String ID = "id";
    // JSONArray
    private static final String QUESTIONS = "questions";
    /**
     * Values of the "type" field, matched by getChildViews to pick a parser.
     */
    private static final String NUMERAL_PICKER_VIEW = "numeralPickerView";
    private static final String TEXT = "text";
    private static final String TEXT_VIEW = "textView";
    private static final String TEXT_INPUT_VIEW = "textInputView";
    private static final String TYPE = "type";
    private static final String YESNOMAYBE_VIEW = "yesNoMaybeView";
    private static final String DATE_VIEW = "dateView";
    private static final String CHECKBOXLIST_VIEW = "checkboxListView";
    private static final String NUMERAL_VIEW_DOUBLE = "numeralViewDouble";
    private static final String MULTI_NUMERAL_VIEW_DOUBLE = "multiNumeralViewDouble";
    private static final String NUMERAL_VIEW = "numeralView";
    private static final String YESNO_VIEW = "yesNoView";
    private static final String MULTISCALE_VIEW = "multiscaleView";
    /**
     * Names the answer key that receives the submission date when the last group is advanced past.
     */
    private static final String SEND_DATE_ID = "send_date_id";

    private ScrollView scrollView;
	private LinearLayout contentContainer;
	/**
	 * Asset name passed in the intent; its prefix also picks the action bar title and the wording
	 * of the submit button and dialogs.
	 */
	private String resourceName;
	private int questionnaireId;
	private JSONArray questions;
	/**
	 * Zero-based index into the questionnaire's "questiongroups" array; it selects which group
	 * this activity instance shows.
	 */
	private int questionGroupIndex;
	/**
	 * Stored answers for this questionnaire, keyed by answer_key; filled before parsing so every
	 * parser can seed its widget.
	 */
	private HashMap<String, String> mAnswerMap;
	/**
	 * Every answer widget in the order it was built; submit scrolls to the first empty one in this
	 * order, and later widgets overwrite earlier ones on equal keys when persisting.
	 */
	private List<IAnswerView> widgets = new ArrayList<IAnswerView>();
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Stays 0 until parsing reads the group count, so isThisTheLastGroup is only meaningful after
	 * parseQuestionaire.
	 */
	private int numQuestionGroups;
	/**
	 * Set once the group is stored on advancing, so the onPause that follows submit starts no
	 * second task; a pause before that (Home) stores the group and leaves it unset.
	 */
	private boolean bPersisted=false;
	/**
	 * Id read from the resource name; when present it replaces every "$&i" in the raw JSON text.
	 */
	private String document_id;
	private String sendDateId;
	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAnswerMap = new HashMap<String, String>();
		dialogBuilder = new AlertDialog.Builder(this);
		setMyContentView(R.layout.questionaire);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		contentContainer = (LinearLayout) findViewById(R.id.root);

		Bundle extras = getIntent().getExtras();
		// A missing id extra yields 0 and a missing group extra starts at the first group.
		questionnaireId = extras.getInt(INTENT_EXTRA_ID);
		resourceName = extras.getString(INTENT_EXTRA_NAME);
		document_id = Util.readIdFromFileName(resourceName);
		questionGroupIndex = extras.getInt(INTENT_EXTRA_QUESTION_GROUP, 0);

		// Answers must be in mAnswerMap before parseQuestionaire runs, because each widget takes
		// its initial value from the map while being built. A repeated answer_key keeps the last
		// row returned.
		Cursor c = getContentResolver().query(Contract.Answer.CONTENT_URI,
				null, "questionnaire_id=?",
				new String[] { "" + questionnaireId }, null);

		while (c.moveToNext()) {
			String answerKey = c.getString(c
					.getColumnIndex("answer_key"));
			String answerValue = c.getString(c
					.getColumnIndex("answer_value"));

			mAnswerMap.put(answerKey, answerValue);
		}

        c.close();
		try {
			// A parse failure is only printed, so the screen stays up with whatever views were
			// added before the failure.
			parseQuestionaire();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// scroll to top of screen
		scrollView.scrollTo(0, 0);
		contentContainer.requestLayout();
		scrollView.invalidate();
	}

	/**
	 * Saving the Question Group even when user directly pressed Home button
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including the one caused by finish() when moving to another group;
		// the bPersisted flag stops a second store after an advancing submit.
		persistQuestionGroup(false);
	}

	private void parseQuestionaire() throws JSONException, IOException {
		System.out.println("load: " + resourceName);
		InputStream stream = getAssets().open(
				Util.getAssetFileName(resourceName));
		// The "\\A" delimiter matches only at the start of input, so next() returns the whole
		// stream as one string; an empty asset makes next() throw, which onCreate catches.
		String jsonString = new Scanner(stream).useDelimiter("\\A")
				.next();
		stream.close();

		// substitute the document id placeholder
		if (document_id != null) {
			// Plain text substitution before JSON parsing, so the placeholder is replaced in every
			// string of the document.
			jsonString = jsonString.replace("$&i", document_id);
		}

		JSONObject json = new JSONObject(jsonString);
		JSONObject questionaire = json.getJSONObject(QUESTIONNAIRE);

		sendDateId = questionaire.optString(SEND_DATE_ID, null);

		JSONArray questionGroups = questionaire.getJSONArray(QUESTIONGROUPS);
		// An index past the end of the array throws a JSONException, leaving an empty screen.
		JSONObject questionGroup = questionGroups
				.getJSONObject(questionGroupIndex);
		questions = questionGroup.getJSONArray(QUESTIONS);

		numQuestionGroups = questionGroups.length();

		String actionBarTitle;
		if (resourceName.startsWith("fragebogen_evaluation")) {
			actionBarTitle = "Evaluationsfragebogen";
		} else if (resourceName.startsWith("tagebuch")) {
			Diary diary = new Diary(resourceName);
			// The Diary object is only given the date string here and is not kept.
			diary.setDay(getIntent().getExtras().getString(INTENT_EXTRA_DATE));

			actionBarTitle = "Tagebuch";
		} else if (resourceName.startsWith("wochenbuch")) {
			actionBarTitle = "Wochenbuch";
		} else {
			actionBarTitle = "Fragebogen";
		}
		setActionBarTitle(actionBarTitle);

		String title = questionGroup.optString(TITLE);

		Bundle extras = getIntent().getExtras();
		long date = extras.getLong(INTENT_EXTRA_DATE_LONG, -1);
		// Computed even when no date was passed. The -1 branch below then ignores it.
		int dayDif = Util.dayIntervalToDate(mUser.getStudyStartDay(), date);
        // With a date extra, "$&i" in the title becomes the day count since study start. Without
        // one, it becomes the "number" extra. If that extra is also absent, the placeholder stays
        // as written.
        if (date == -1) {
            String number = extras.getString(INTENT_EXTRA_NUMBER);
            if (number != null) {
                title = title.replace("$&i", number);
            }
        } else {
            title = title.replace("$&i", String.valueOf(dayDif));
        }

		TextView titleView = (TextView) findViewById(R.id.questionaireTitle);
		if (title.equals("")) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}

		if (questionGroup.has(DESCRIPTION)) {
			String description = questionGroup.getString(DESCRIPTION);
			TextView descriptionView = (TextView) findViewById(R.id.questionaireDescription);
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
		}

		// Question views are inserted from index 2 of the root container onward, keeping them
		// after the first two children of the layout and in JSON order.
		int counter = 2;
		for (int i = 0; i < questions.length(); i++) {
			JSONObject question = questions.getJSONObject(i);
			// Each question is parsed on its own, so one bad or unknown node drops only that
			// question and the rest still render.
			try {
				for (View view : parseQuestion(question)) {
					contentContainer.addView(view, counter++);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Button submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// On the last group the button reads "<type> abschließen", shrinks to its text and gets
		// 4pt side padding converted to pixels.
		if (isThisTheLastGroup()) {
			String questionnaireType = resourceName.startsWith("fragebogen") ? "Fragebogen"
					: "Tagebuch";
			submitButton.setText(questionnaireType + " abschlie\u00dfen");
			submitButton.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PT, 4, getResources()
							.getDisplayMetrics());
			submitButton.setPadding(padding, submitButton.getPaddingTop(), padding,
					submitButton.getPaddingBottom());
		}
	}

	/**
	 * Sets validationResult to 0 when nothing blocks, 1 when a required widget is empty and 2 when
	 * a non-optional one is empty. 1 is never lowered to 2, because the 2 branch checks for it,
	 * and 1 overwrites 2.
	 */
	protected void submit() {

		int validationResult = 0;
		Integer scrollToPosition = null;
		IValidatable validatableView;
		for (IAnswerView view : widgets) {
			// Widgets inside a closed IClosable, or that are closed themselves, are not checked.
			// Widgets with no AnswerViewHolder tag or title view are skipped too; only
			// parseQuestion sets that tag.
			if (view instanceof IValidatable
					&& !(view instanceof IClosable && ((IClosable) view)
							.isClosed())) {
				validatableView = (IValidatable) view;
				AnswerViewHolder holder = (AnswerViewHolder) validatableView
						.getTag();
				if (holder != null) {
					TextViewPlus titleView = holder.getTitleView();
					QuestionDividerMarkable divider = holder.getDivider();
					if (titleView != null) {
						if (validatableView.isEmpty()) {
							if (!validatableView.isOptional()) {
								// An empty optional widget gets no marker, but it can still set
								// the scroll target below.
								divider.showMarker();
							}

							if (view instanceof IMarkable) {
								// Only the first empty widget in widgets order sets the scroll
								// position. IMarkable widgets report their own position; others
								// use the divider's offset from the root container.
								if (scrollToPosition == null) {
									scrollToPosition = ((IMarkable) view)
											.getScrollToPosition();
								}
							} else if (scrollToPosition == null) {
								scrollToPosition = getTopRecursive(divider);
							}

							if (validatableView.isRequired()) {
								validationResult = 1;
							} else if (validationResult != 1
									&& !validatableView.isOptional()) {
								// Walks up to the nearest ScrollView or IClosable. A question
								// inside a closed section is not counted, while one inside an open
								// section or directly in the scroll content yields 2. The loop
								// expects every widget to have one of these ancestors.
								ViewParent parent = ((View) validatableView)
										.getParent();
								while (!(parent instanceof ScrollView)
										&& !(parent instanceof IClosable)) {
									parent = parent.getParent();
								}

								if (parent instanceof IClosable) {
									if (!((IClosable) parent).isClosed()) {
										validationResult = 2;
									}
								} else {
									validationResult = 2;
								}
							}
						} else {
							// Clears a marker left by an earlier submit once the question has an
							// answer.
							divider.hideMarker();
						}
					}
				}
			}
		}

		// In cases 1 and 2 an empty widget always set scrollToPosition, so it is not null there.
		switch (validationResult) {
		case 0:
			persistQuestionGroup(true);
			nextQuestionGroup();
			break;
		case 1:
			String questionTitle = "";
			try {
				// The message always uses the subtitle of the group's first question; without one
				// it ends after "Frage ".
				questionTitle = questions.getJSONObject(0).getString(SUBTITLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			scrollView.scrollTo(0, scrollToPosition);
			dialogBuilder
					.setTitle("Achtung")
					.setMessage(
							"Bitte beantworten Sie die Frage " + questionTitle)
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).show();
			break;
		case 2:
			scrollView.scrollTo(0, scrollToPosition);
			// Same test as isThisTheLastGroup. On the last group the negative button
			// ("Abschließen") stores and finishes, while the positive one only closes the dialog.
			if (questionGroupIndex == numQuestionGroups - 1) {
				String questionnaireType = resourceName.startsWith("fragebogen") ? "diesen Fragebogen"
						: "dieses Tagebuch";

				dialogBuilder
						.setTitle("Achtung")
						.setMessage(
								"Sie haben noch unbeantwortete Fragen. Sind Sie sich sicher, dass Sie "
										+ questionnaireType
										+ " abschlie\u00dfen m\u00f6chten?")
						.setCancelable(false)
						.setPositiveButton("Abbrechen",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								})
						.setNegativeButton(
								"Abschlie\u00dfen",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										persistQuestionGroup(true);
										nextQuestionGroup();
									}
								}).show();
			} else {

				dialogBuilder
						.setTitle("Achtung")
						.setMessage(
								"Sie haben noch unbeantwortete Fragen. M\u00f6chten Sie trotzdem fortfahren?")
						.setCancelable(false)
						.setPositiveButton("Zur\u00fcck",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								})
						.setNegativeButton(
								"Weiter",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										persistQuestionGroup(true);
										nextQuestionGroup();
									}
								}).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds up each ancestor's getTop until the parent is the view with id R.id.root, giving an
	 * offset inside the scroll content. For example, a divider 40px down in a layout that sits
	 * 300px down in root gives 340. The view must descend from R.id.root.
	 */
	private Integer getTopRecursive(View view) {
		View parentView = (View) view.getParent();
		return (parentView.getId() == R.id.root) ? view.getTop() : view.getTop()
				+ getTopRecursive(parentView);
	}

	/**
	 * Upserts each entry: it queries by answer_key alone, updating when any row has that key and
	 * inserting otherwise. A key used by another questionnaire is therefore updated, with
	 * questionnaire_id overwritten. An empty map does nothing.
	 */
	public void persistAnswer(HashMap<String, String> answerValues) {
		ContentResolver cr = getContentResolver();

		for (Map.Entry<String, String> el : answerValues.entrySet()) {
			ContentValues cv = new ContentValues();
			String key = el.getKey();
			String value = el.getValue();

			cv.put("answer_key", key);
			cv.put("answer_value", value);
			cv.put("questionnaire_id", questionnaireId);

			Cursor c = cr.query(Contract.Answer.CONTENT_URI, null,
					"answer_key=?", new String[] { key },
					null);

			if (c.getCount() > 0) {
				cr.update(Contract.Answer.CONTENT_URI, cv, "answer_key=?",
						new String[] { key });
			} else {
				cr.insert(Contract.Answer.CONTENT_URI, cv);
			}

			c.close();
		}

	}

	private void persistQuestionGroup(boolean advance) {

		// After an advancing store the flag blocks all later calls. A non-advancing store (pause)
		// leaves it false, so each later pause or submit stores again.
		if (!bPersisted) {
			Log.d("SMF", "persisting question group");
			PersistQuestionGroupTask persistQuestionGroupTask = new PersistQuestionGroupTask();

			PersistQuestionGroupTask.Params params = new PersistQuestionGroupTask.Params();
			params.context = getApplicationContext();
			params.questionnaireId = questionnaireId;
			params.numQuestionGroups = numQuestionGroups;
			params.resourceName = resourceName;
			params.values = new HashMap<String, String>();
			for (IAnswerView widget : widgets) {
				Map<String, String> tmp = widget.getValues();

				// Null keys are skipped. Equal keys from different widgets end with the value of
				// the later widget in the list.
				for (String s : tmp.keySet()) {
					Log.d(TAG, "" + s);

					if (s != null) {
						params.values.put(s, tmp.get(s));
					}
				}
			}

			Log.d(TAG, "persistent: " + params.values.toString());

			params.questionGroupIndex = questionGroupIndex;
			if (advance) {
				// Only when leaving the last group is today's date stored under sendDateId, e.g.
				// "2024-03-05" in yyyy-MM-dd form, and a sync requested.
				if (isThisTheLastGroup() && sendDateId != null) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String date = df.format(new Date());
					params.values.put(sendDateId, date);
				}
				params.syncWhenDone = isThisTheLastGroup();
				params.advance = true;
			} else {
				params.advance = false;
				params.syncWhenDone = false;
			}
			bPersisted=advance;
			// The flag is set before the task starts, so a pause during the task does not queue a
			// second advancing store.
			persistQuestionGroupTask.execute(params);
		}
	}

	private void nextQuestionGroup() {
		// The last group ends with a thank-you dialog, and its OK button opens the dashboard;
		// other groups restart this activity with the next index.
		if (isThisTheLastGroup()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Vielen Dank f\u00fcr Ihre Bem\u00fchungen.\nDie Daten werden bei der n\u00e4chsten Internetverbindung \u00fcbertragen.\nIhr Studienteam");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							((ChariteApplication) getApplication())
									.getUser();
							dialogInterface.cancel();

							Intent intent = new Intent(QuestionaireActivity.this, DashboardActivity.class);
							QuestionaireActivity.this.finish();
							startActivity(intent);
						}
					});

			builder.show();

		} else {
			// Only id, name and group index are passed on. Later groups get no date or number
			// extras and take the date -1 path for their title.
			Intent intent = new Intent(this, QuestionaireActivity.class);
			intent.putExtra(INTENT_EXTRA_ID, questionnaireId);
			intent.putExtra(INTENT_EXTRA_NAME, resourceName);
			intent.putExtra(INTENT_EXTRA_QUESTION_GROUP, questionGroupIndex + 1);
			// finish() triggers onPause, which stores the group unless an advancing store already
			// happened.
			finish();
			startActivity(intent);
		}
	}

	/**
	 * This method is needed for supporting HWKEY back button on older android
	 * OS'
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before Eclair the framework did not route the back key to onBackPressed, so it is called
		// by hand; super still runs afterwards.
		if ( (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// The first group closes the activity. Other groups reopen the previous one, and onPause
		// stores the current answers without advancing.
		if (questionGroupIndex == 0) {
			finish();
		} else {
			Intent intent = new Intent(this, QuestionaireActivity.class);
			intent.putExtra(INTENT_EXTRA_ID, questionnaireId);
			intent.putExtra(INTENT_EXTRA_NAME, resourceName);
			intent.putExtra(INTENT_EXTRA_QUESTION_GROUP, questionGroupIndex - 1);
			finish();
			startActivity(intent);
		}
	}

	/**
	 * Maps a node's "type" to its parser. Most types give one view, while "question" gives the
	 * divider, optional subtitle, title and child. An unknown type throws, and the calling
	 * question loop catches it.
	 */
	private List<View> getChildViews(JSONObject node) throws JSONException {
		List<View> childViews = new ArrayList<View>();

		String nodeType = node.getString(TYPE);

		if (nodeType.equals(CHECKBOXLIST_VIEW)) {
			View view = parseCheckboxListNode(node);
			childViews.add(view);
		} else if (nodeType.equals(DATE_VIEW)) {
			View view = parseDatePickerNode(node);
			childViews.add(view);
		} else if (nodeType.equals(MATRIX_VIEW)) {
			View view = parseMatrixView(node);
			childViews.add(view);
		} else if (nodeType.equals(MULTI_NUMERAL_VIEW_DOUBLE)) {
			View view = parseMultiNumeralDouble(node);
			childViews.add(view);
		} else if (nodeType.equals(MULTISCALE_VIEW)) {
			View view = parseMultiScaleNode(node);
			childViews.add(view);
		} else if (nodeType.equals(NUMERAL_VIEW)) {
			View view = parseNumeralNode(node);
			childViews.add(view);
		} else if (nodeType.equals(NUMERAL_VIEW_DOUBLE)) {
			View view = parseNumeralDoubleNode(node);
			childViews.add(view);
		} else if (nodeType.equals(QUESTION)) {
			childViews = parseQuestion(node);
		} else if (nodeType.equals(TEXT_INPUT_VIEW)) {
			View view = parseTextInputNode(node);
			childViews.add(view);
		} else if (nodeType.equals(TEXT_VIEW)) {
			View view = parseTextNode(node);
			childViews.add(view);
		} else if (nodeType.equals(YESNOMAYBE_VIEW)) {
			View view = parseYesNoMaybeNode(node);
			childViews.add(view);
		} else if (nodeType.equals(YESNO_VIEW)) {
			View view = parseYesNoNode(node);
			childViews.add(view);
		} else if (nodeType.equals(NUMERAL_PICKER_VIEW)) {
			View view = parseNumeralPickerView(node);
			childViews.add(view);
		} else {
			throw new JSONException("Unknown view type: " + nodeType);
		}
		return childViews;
	}

	@SuppressLint("UseSparseArrays")
	private MCQView parseCheckboxListNode(JSONObject node) throws JSONException {
		List<MCQView.MCQItem> items = new ArrayList<MCQView.MCQItem>();

		Map<Integer, MCQEditableDialog> labelsToAssign = new HashMap<Integer, MCQEditableDialog>();

		JSONArray subNodes = node.getJSONArray(ITEMS);
		for (int i = 0; i < subNodes.length(); i++) {
			MCQView.MCQItem item = new MCQView.MCQItem();
			JSONObject subNode = subNodes.getJSONObject(i);

			String id = subNode.getString(ID);
			String label = subNode.getString(LABEL);
			String valueSelected = subNode.optString(VALUE_SELECTED, "1");
			String valueUnselected = subNode.optString(VALUE_UNSELECTED, "-1");
			boolean unique = subNode.optBoolean(UNIQUE, false);
			boolean wished = subNode.optBoolean(WISHED, false);

			JSONObject childNode = subNode.optJSONObject(CHILD);
			View child = null;
			// Only the first view returned for a child node is attached to the item.
			if (childNode != null) {
				List<View> childs = getChildViews(childNode);
				child = childs.get(0);
			}

			item.postfix = subNode.optString(POSTFIX, "");
			// A non-empty postfix is placed on its own line under the label.
			if (!item.postfix.equals(""))
				item.postfix = "\n" + item.postfix;

			item.id = id;
			item.label = label;
			item.child = child;
			item.valueSelected = valueSelected;
			item.valueUnselected = valueUnselected;
			item.unique = unique;
			item.wished = wished;

			item.initialValue = mAnswerMap.get(id);
			items.add(item);

			if (subNode.has(EDITABLE_LABEL_ID)) {
				String labelId = subNode.getString(EDITABLE_LABEL_ID);
				MCQEditableDialog labelToAdd = new MCQEditableDialog(this,
						labelId);
				// Keyed by item position, because the editable cells can only be attached once the
				// MCQView exists.
				labelsToAssign.put(i, labelToAdd);
			}
		}

		MCQView mcqView = new MCQView(this, items);

		for (Integer cellID : labelsToAssign.keySet()) {
			MCQEditableDialog label = labelsToAssign.get(cellID);
			label.assignMCQView(mcqView);
			// Each editable label is seeded from its own answer id and added to widgets before the
			// list itself, so its values are gathered and validated separately.
			mcqView.setEditableCell(cellID, label);
			label.setValue(mAnswerMap.get(label.getAnswerId()));
			// add to activity so it is persisted
			widgets.add(label);
		}

		widgets.add(mcqView);

		return mcqView;
	}

	private DateView parseDatePickerNode(JSONObject node) throws JSONException {
		String id = node.getString(ID);
		// Gets only its id; no stored answer is applied here.
		DateView view = new DateView(this, id);
		widgets.add(view);
		return view;
	}

	private MatrixView parseMatrixView(JSONObject node) throws JSONException {
		// LinkedHashMap keeps JSON order so initialValues lines up with the rows by position. A
		// duplicate id keeps its first position but adds a second initial value, and the two then
		// differ in length.
		LinkedHashMap<String, MatrixView.Container> questions = new LinkedHashMap<String, MatrixView.Container>();
		JSONArray subNodes = node.getJSONArray(ITEMS);

		List<String> initialValues = new ArrayList<String>();
		for (int i = 0; i < subNodes.length(); i++) {
			JSONObject subNode = subNodes.getJSONObject(i);
			MatrixView.Container q = new MatrixView.Container();

			String key = subNode.getString(ID);
			String label = subNode.getString(LABEL);
			JSONArray labels = subNode.optJSONArray(LABELS);
			if (labels != null) {
				String[] labelsArray = new String[labels.length()];
				for (int j = 0; j < labelsArray.length; j++) {
					labelsArray[j] = labels.getString(j);
				}
				q.labels = labelsArray;
			}
			// A row without a range runs from 1 to 4.
			q.startIndex = subNode.optInt(BEGIN_INDEX, 1);
			q.endIndex = subNode.optInt(END_INDEX, 4);
			q.label = label;

			questions.put(key, q);

			initialValues.add(mAnswerMap.get(key));
		}

		MatrixView view = new MatrixView(this, questions);
		view.setValues(initialValues);
		widgets.add(view);
		return view;
	}

	/**
	 * Each item needs a title and an items array whose first two entries both carry id and
	 * postfix; the five lists are matched by index. No stored answers are applied.
	 */
	private MultiNumeralDouble parseMultiNumeralDouble(JSONObject node)
			throws JSONException {
		List<String> labels = new ArrayList<String>();
		List<String> ids1 = new ArrayList<String>();
		List<String> ids2 = new ArrayList<String>();
		List<String> postfixs1 = new ArrayList<String>();
		List<String> postfixs2 = new ArrayList<String>();

		JSONArray items = node.getJSONArray(ITEMS);

		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			labels.add(item.getString(TITLE));

			JSONArray childs = item.getJSONArray(ITEMS);

			JSONObject item1 = childs.getJSONObject(0);
			ids1.add(item1.getString(ID));
			postfixs1.add(item1.getString(POSTFIX));

			JSONObject item2 = childs.getJSONObject(1);
			ids2.add(item2.getString(ID));
			postfixs2.add(item2.getString(POSTFIX));
		}

		MultiNumeralDouble view = new MultiNumeralDouble(this, labels, ids1,
				ids2, postfixs1, postfixs2);
		widgets.add(view);
		return view;
	}

	private List<View> parseQuestion(JSONObject node) throws JSONException {
		List<View> questionViews = new ArrayList<View>();
		QuestionDividerMarkable questionDivider = new QuestionDividerMarkable(
				this);
		questionViews.add(questionDivider);
		// SubTitle is always built and stored in the holder, receiving the text "null" when the
		// node has none, but it is only shown when a subtitle exists.
		String subTitleText = node.optString(SUBTITLE, null);
		SubTitle subTitleView = new SubTitle(this, "" + subTitleText);
		if (subTitleText != null) {
			questionViews.add(subTitleView);
		}
		String questionTitle = node.getString(TITLE);
		TextViewPlus questionTitleView = (TextViewPlus) getLayoutInflater()
				.inflate(R.layout.q_title, null);
		questionTitleView.setText(questionTitle);
		questionViews.add(questionTitleView);

		JSONObject childNode = node.getJSONObject(CHILD);
		List<View> childViews = getChildViews(childNode);
		// Only the first view from the child node gets the holder and is shown.
		View childView = childViews.get(0);

		if (!(childView instanceof YesNoView)) {
			LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			final float scale = getResources().getDisplayMetrics().densityDpi;
			// Gives about 6 points of side margin: densityDpi 160 gives 6*160/72+0.5 = 13.8,
			// truncated to 13 px. YesNoView keeps its own layout params.
			int padding = (int) (6.0f * scale / 72.0f + 0.5f);
			childParams.leftMargin = padding;
			childParams.rightMargin = padding;

			childView.setLayoutParams(childParams);
		}

		AnswerViewHolder holder = new AnswerViewHolder();
		holder.setTitleView(questionTitleView);
		holder.setSubtitleView(subTitleView);
		holder.setDivider(questionDivider);
		// submit reads this tag to find the title and the divider to mark.
		childView.setTag(holder);

		questionViews.add(childView);
		return questionViews;
	}

	private MultiNumeralSelectView parseMultiScaleNode(JSONObject node)
			throws JSONException {
		String multiScaleID = node.getString(ID);
		// getInt makes both range ends mandatory, so a missing end throws.
		int multiScaleBegin = node.getInt(BEGIN_INDEX);
		int multiScaleEnd = node.getInt(END_INDEX);
		boolean required = node.optBoolean(REQUIRED, false);

		JSONArray multiScaleLabelsArray = node.getJSONArray(LABELS);
		List<String> multiScaleLabels = new ArrayList<String>();
		for (int i = 0; i < multiScaleLabelsArray.length(); i++) {
			multiScaleLabels.add(multiScaleLabelsArray.getString(i));
		}

		MultiNumeralSelectView view = new MultiNumeralSelectView(this,
				multiScaleID, multiScaleBegin, multiScaleEnd, multiScaleLabels,
				required);

		widgets.add(view);

		view.setValue(mAnswerMap.get(multiScaleID));

		return view;
	}

	private NumeralInputView parseNumeralNode(JSONObject node)
			throws JSONException {
		String id = node.getString(ID);
		// optString returns "" for a missing key rather than null, so both setters always run,
		// receiving "" when the key is absent.
		String prefix = node.optString(PREFIX);
		String postfix = node.optString(POSTFIX);
		NumeralInputView view = new NumeralInputView(this, id);
		if (postfix != null) {
			view.setPostfix(postfix);
		}

		if (prefix != null) {
			view.setPrefix(prefix);
		}

		view.setValue(mAnswerMap.get(id));

		widgets.add(view);
		return view;
	}

	private NumeralInputViewDouble parseNumeralDoubleNode(JSONObject node)
			throws JSONException {

		JSONArray items = node.getJSONArray(ITEMS);
		JSONObject item1 = items.getJSONObject(0);
		JSONObject item2 = items.getJSONObject(1);
		String id1 = item1.getString(ID);
		String postfix1 = item1.optString(POSTFIX);
		String id2 = item2.getString(ID);
		String postfix2 = item2.optString(POSTFIX);
		// The items array must hold at least two entries, giving the first and second field.
		NumeralInputViewDouble view = new NumeralInputViewDouble(this, id1, id2, null);
		if (postfix1 != null) {
			view.setPostfix1(postfix1);
		}

		if (postfix2 != null) {
			view.setPostfix2(postfix2);
		}

		view.setValues(mAnswerMap.get(id1), mAnswerMap.get(id2));

		widgets.add(view);
		return view;
	}

	private NumeralPickerView parseNumeralPickerView(JSONObject node) throws JSONException {

		JSONArray items = node.getJSONArray(ITEMS);
		String postfix = node.getString(POSTFIX);

		NumeralPickerView view = new NumeralPickerView(this, postfix, items);

		Set<String> ids = view.getPossibleIDs();
		// Restores the first possible id that has a stored answer other than "-1", the unselected
		// value. The loop stops there, so at most one id is applied.
		for (String id : ids) {
			if (mAnswerMap.containsKey(id) &&
					!mAnswerMap.get(id).equals("-1")) {
				view.setValue(id, mAnswerMap.get(id));
				break;
			}
		}

		widgets.add(view);
		return view;
	}

	private FreetextInputView parseTextInputNode(JSONObject node)
			throws JSONException {
		String id = node.getString(ID);
		String prefix = node.optString(PREFIX);
		FreetextInputView view = new FreetextInputView(this, id);
		// submit reads this flag through isOptional to decide whether an empty field is marked.
		Boolean optional = node.optBoolean(OPTIONAL, false);
		view.setOptional(optional);
		if (prefix != null) {
			view.setPrefix(prefix);
		}

		view.setValue(mAnswerMap.get(id));
		widgets.add(view);
		return view;
	}

	private StyledText parseTextNode(JSONObject node) throws JSONException {
		// Display-only text that is never added to widgets, so it is neither validated nor stored.
		String text = node.getString(TEXT);
		return new StyledText(this, text);
	}

	private YesNoView parseYesNoNode(JSONObject node) throws JSONException {
		String id = node.getString(ID);
		YesNoView view;

		// Views from every entry of "childs" are flattened in order, so a nested question adds all
		// its views. An empty array throws on the first lookup.
		if (node.has(CHILDS)) {
			JSONArray childNodes = node.getJSONArray(CHILDS);
			List<View> childViews = new ArrayList<View>();
			childViews.addAll(getChildViews(childNodes.getJSONObject(0)));

			for (int i = 1; i < childNodes.length(); i++) {
				List<View> subChildViews = getChildViews(childNodes
						.getJSONObject(i));
				childViews.addAll(subChildViews);
			}

			view = new YesNoView(this, id, childViews);
		} else {
			view = new YesNoView(this, id);
		}

		view.setValue(mAnswerMap.get(id));
		widgets.add(view);
		return view;
	}

	private YesNoMaybeView parseYesNoMaybeNode(JSONObject node)
			throws JSONException {
		String id = node.getString(ID);
		YesNoMaybeView view;

		// Children are built the same way as for YesNoView.
		if (node.has(CHILDS)) {
			JSONArray childNodes = node.getJSONArray(CHILDS);
			List<View> childViews = new ArrayList<View>();
			childViews.addAll(getChildViews(childNodes.getJSONObject(0)));

			for (int i = 1; i < childNodes.length(); i++) {
				List<View> subChildViews = getChildViews(childNodes
						.getJSONObject(i));
				childViews.addAll(subChildViews);
			}

			view = new YesNoMaybeView(this, id, childViews);
		} else {
			view = new YesNoMaybeView(this, id);
		}

		view.setValue(mAnswerMap.get(id));
		widgets.add(view);
		return view;
	}

	private boolean isThisTheLastGroup() {
		// With three groups, index 2 is the last one.
		return questionGroupIndex == numQuestionGroups - 1;
	}

}
