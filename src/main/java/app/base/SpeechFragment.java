/*
 * Base for tab fragments that inflate a layout, run the layout-callback dispatch and can run
 * speech recognition. onViewCreated first lets the parent build the layout state. Unless the
 * isRemoveAds preference is true, it then attaches and dispatches that state. Only when
 * usesSpeech() returns true does it find the progress bar and create the recognizer, with this
 * fragment as the listener. The recognizer callbacks drive the progress bar, and onDestroyView
 * releases the recognizer. replaceContent swaps a child screen into the container whose id is kept
 * in templateLayoutId.
 */
package app.base;

import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.study.english.pronunciation.R;

import java.util.Locale;

import app.prefs.Preferences;

public abstract class SpeechFragment extends BaseFragment implements RecognitionListener {
    public final String tag = "Speech";
    public SpeechRecognizer speechRecognizer = null;
    public Intent recognizerIntent;
    public int templateLayoutId;
    public ProgressBar progressBar;
    public AudioRecord audioRecord = null;
    public final int delayMillis = 100;
    public boolean listening = false;

    /**
     * Maps a SpeechRecognizer error code to a short English message; any code not listed gets the
     * generic "try again" message.
     */
    public static String getErrorMessage(int errorCode) {
        String str = "";
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                str = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                str = "Client side error";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                str = "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                str = "Network error";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                str = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                str = "No match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                str = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                str = "error from server";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                str = "No speechRecognizer input";
                break;
            default:
                str = "Didn't understand, please try again.";
                break;
        }
        return str;
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.i(tag, "onBeginningOfSpeech");
        // Turns the bar from spinning into a level meter with range 0..10, the scale that
        // onRmsChanged writes into.
        progressBar.setIndeterminate(false);
        progressBar.setMax(10);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
                Log.i(tag, "onBufferReceived: " + buffer);
    }

    @Override
    public void onEndOfSpeech() {
        Log.i(tag, "onEndOfSpeech");
        progressBar.setIndeterminate(true);
        progressBar.setVisibility( View.INVISIBLE);
    }

    @Override
    public void onError(int errorCode) {
        // Recognition is stopped and the bar hidden before the message is shown.
        stopRecognition();
        String errorMessage = getErrorMessage(errorCode);
        Log.d(tag, "FAILED " + errorMessage);
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.i(tag, "onEvent");
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        Log.i(tag, "onPartialResults");
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        Log.i(tag, "onReadyForSpeech");
    }

    @Override
    public void onResults(Bundle results) {
        Log.i(tag, "onResults");
        progressBar.setIndeterminate(true);
        progressBar.setVisibility( View.INVISIBLE);
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        Log.i(tag, "onRmsChanged: " + rmsdB);
        // The cast truncates toward zero, so 6.8 becomes 6; ProgressBar keeps the value within
        // 0..10, so 12.3 shows as full and negative levels show as empty.
        progressBar.setProgress((int) rmsdB);
    }

    /**
     * Needs both progressBar and speechRecognizer, so it only works after initRecognizer has run
     * in onViewCreated.
     */
    public void stopRecognition() {
        progressBar.setIndeterminate(false);
        progressBar.setVisibility( View.INVISIBLE);
        speechRecognizer.stopListening();
    }

    public void setTemplateLayoutId(int layoutId) {
        this.templateLayoutId = layoutId;
    }

    /**
     * Passes this fragment's container id to the new fragment so that it can later replace itself
     * the same way. It then replaces whatever is in that container, using the fragment manager
     * this fragment belongs to. templateLayoutId must already be set.
     */
    public void replaceContent(SpeechFragment fragment) {
        fragment.setTemplateLayoutId(templateLayoutId);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(templateLayoutId, fragment);
        transaction.commit();
    }
    
    public final void initRecognizer() {
        // Prefer the Google recognition service, fall back to the default one
        try {
            // Asks for a specific recognition service by component name; if creating it throws,
            // the platform's default recognizer is used instead.
            speechRecognizer = SpeechRecognizer
                    .createSpeechRecognizer(getContext(), ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService"));
        }
        catch (Exception e) {
            e.printStackTrace();
            speechRecognizer = SpeechRecognizer
                    .createSpeechRecognizer(getContext());
        }

        speechRecognizer.setRecognitionListener(this);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // The audioUsKey preference set to true selects US English; if it is unset or false, UK
        // English is used.
        if(Preferences.getInstance().getBoolean(Preferences.audioUsKey, false)) {
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.US.toString());
        }
        else {
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.UK.toString());
        }

        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getContext().getPackageName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
        // Up to five candidate transcripts per result.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

        recognizerIntent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
        recognizerIntent.putExtra("android.speech.extra.GET_AUDIO", true);
	}

    /**
     * Subclasses return true to get the progress bar lookup and a recognizer; with false, no
     * recognition listener is registered.
     */
    public boolean usesSpeech() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // super.onViewCreated has to run first, because it creates the LayoutState that
        // getScreenState returns and attachState fills.
        if (!Preferences.getInstance().getBoolean("isRemoveAds", false)) {
            Log.v("ADS", "App có quảng cáo");
            attachState(getScreenState());
            dispatchLayoutCallback();
        } else {
            Log.v("ADS", "App đã mua");
        }

        if (usesSpeech()) {
            progressBar = view.findViewById(R.id.progressSpeech);
            initRecognizer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // applyLayout is called only when ads are removed; any exception is printed and resume
            // continues.
            if (Preferences.getInstance().getBoolean("isRemoveAds", false)) {
                getScreenState().applyLayout();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public abstract int getLayoutResId();
    public abstract void attachState(LayoutState state);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check skips destroy when the recognizer was never created.
        if(usesSpeech() && speechRecognizer != null) {
            speechRecognizer.destroy();
            Log.i(tag, "destroy");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // No parent is passed, so the root's XML layout params are not applied against the
        // container.
        return inflater.inflate(getLayoutResId(), null);
    }
}
