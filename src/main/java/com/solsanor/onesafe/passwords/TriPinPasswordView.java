package com.solsanor.onesafe.passwords;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.crypto.PasswordType;
import com.solsanor.onesafe.utils.OSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TriPinPasswordView extends PasswordView {

    /**
     * Length in milliseconds of the expand, slide and regroup animations, and also how long
     * inputActive stays false after expandViewAtIndex or regroupView, so taps can't land while
     * parts are still moving.
     */
    private static final int ANIMATION_DURATION = 400;

    /**
     * Role a pin plays while its row is expanded: LEFT picks the color, MIDDLE the digit and RIGHT
     * the shape of the pin that was expanded.
     */
    enum POSITION {
        LEFT, MIDDLE,RIGHT
    }

    /**
     * Maps each pin background drawable to the token a color pick adds to the password; the
     * insertion order is the order shuffleMaps starts from before shuffling.
     */
    private Map<Integer, String> colors = new LinkedHashMap<Integer, String>() {{
        put(R.drawable.shape_tripin_black_ripple,"C-White");
        put(R.drawable.shape_tripin_green_ripple,"C-Green");
        put(R.drawable.shape_tripin_grey_ripple,"C-Gray");
        put(R.drawable.shape_tripin_blue_ripple,"C-Blue");
        put(R.drawable.shape_tripin_brown_ripple,"C-Brown");
        put(R.drawable.shape_tripin_orange_ripple,"C-Orange");
        put(R.drawable.shape_tripin_pink_ripple,"C-Pink");
        put(R.drawable.shape_tripin_purple_ripple,"C-Purple");
        put(R.drawable.shape_tripin_red_ripple,"C-Red");
        put(R.drawable.shape_tripin_yellow_ripple,"C-Yellow");
    }};

    /**
     * Same color keys as colors, mapped to the filled drawable shown on the expanded color overlay
     * and on the row's leftmost pin while a pin is expanded, so both maps need identical key sets
     * or the lookups in expandColor and regroupColor return null.
     */
    private Map<Integer, Integer> colorsFull = new LinkedHashMap<Integer, Integer>() {{
        put(R.drawable.shape_tripin_black_ripple,R.drawable.shape_tripin_color_black_ripple);
        put(R.drawable.shape_tripin_green_ripple,R.drawable.shape_tripin_color_green_ripple);
        put(R.drawable.shape_tripin_grey_ripple,R.drawable.shape_tripin_color_grey_ripple);
        put(R.drawable.shape_tripin_blue_ripple,R.drawable.shape_tripin_color_blue_ripple);
        put(R.drawable.shape_tripin_brown_ripple,R.drawable.shape_tripin_color_brown_ripple);
        put(R.drawable.shape_tripin_orange_ripple,R.drawable.shape_tripin_color_orange_ripple);
        put(R.drawable.shape_tripin_pink_ripple,R.drawable.shape_tripin_color_pink_ripple);
        put(R.drawable.shape_tripin_purple_ripple,R.drawable.shape_tripin_color_purple_ripple);
        put(R.drawable.shape_tripin_red_ripple,R.drawable.shape_tripin_color_red_ripple);
        put(R.drawable.shape_tripin_yellow_ripple,R.drawable.shape_tripin_color_yellow_ripple);
    }};

    /**
     * Maps each shape icon to its shape token; as with colors only the key order is shuffled, so a
     * pin's shape changes between rounds while each token stays tied to its icon.
     */
    private Map<Integer, String> shapes = new LinkedHashMap<Integer, String>() {{
        put(R.drawable.ic_tripin_shape_0,"S-+");
        put(R.drawable.ic_tripin_shape_1,"S-Flag");
        put(R.drawable.ic_tripin_shape_2,"S-Star");
        put(R.drawable.ic_tripin_shape_3,"S-Flower");
        put(R.drawable.ic_tripin_shape_4,"S-Heart");
        put(R.drawable.ic_tripin_shape_5,"S-YnY");
        put(R.drawable.ic_tripin_shape_6,"S-Triangle");
        put(R.drawable.ic_tripin_shape_7,"S-Round");
        put(R.drawable.ic_tripin_shape_8,"S-Clover");
        put(R.drawable.ic_tripin_shape_9,"S-Square");
    }};

    /**
     * Digit tokens keyed by pin index, so pin n always yields "D-n"; digits are never shuffled,
     * unlike colors and shapes.
     */
    private Map<Integer, String> digits = new LinkedHashMap<Integer, String>() {{
        put(1,"D-1");
        put(2,"D-2");
        put(3,"D-3");
        put(4,"D-4");
        put(5,"D-5");
        put(6,"D-6");
        put(7,"D-7");
        put(8,"D-8");
        put(9,"D-9");
        put(0,"D-0");
    }};

    /**
     * Twelve pin buttons; indexes 0 to 9 carry the keypad, while 10 and 11 sit in pin 0's row and
     * are only shown as the color and shape targets of an expanded pin 0. pins.indexOf turns a
     * clicked id back into the index every other array uses.
     */
    private List<Integer> pins = Arrays.asList(R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5, R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9, R.id.pin10, R.id.pin11);
    /**
     * Containers of pins 0 to 9, faded together with their buttons by fadeInPin and fadeOutPin.
     */
    private Integer[] pinsLayout = new Integer[] {R.id.tripin0, R.id.tripin1, R.id.tripin2, R.id.tripin3, R.id.tripin4, R.id.tripin5, R.id.tripin6, R.id.tripin7, R.id.tripin8, R.id.tripin9};
    /**
     * Per-pin color overlays that slide out on expansion and are kept invisible the rest of the
     * time; their clicks are routed to the leftmost pin of their row.
     */
    private List<Integer> colorsViews = Arrays.asList(R.id.color0, R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6, R.id.color7, R.id.color8, R.id.color9);
    /**
     * Shape and digit views of pins 0 to 9, indexed like pins; regroup shrinks them onto their pin
     * and expand returns them to their layout position.
     */
    private Integer[] shapeViews = new Integer[] {R.id.shape0, R.id.shape1, R.id.shape2, R.id.shape3, R.id.shape4, R.id.shape5, R.id.shape6, R.id.shape7, R.id.shape8, R.id.shape9};
    private Integer[] digitViews = new Integer[] {R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9};
    /**
     * Role of each of the twelve pins when its row is expanded, read by expandOrFillViewAtIndex.
     * Rows are 1-2-3, 4-5-6, 7-8-9 and 10-0-11, so for example pin 6 is RIGHT, pin 0 is MIDDLE and
     * pin 10 is LEFT.
     */
    private POSITION[] positions = new POSITION[] {POSITION.MIDDLE, POSITION.LEFT, POSITION.MIDDLE, POSITION.RIGHT, POSITION.LEFT, POSITION.MIDDLE, POSITION.RIGHT, POSITION.LEFT, POSITION.MIDDLE, POSITION.RIGHT, POSITION.LEFT, POSITION.RIGHT};
    /**
     * Shuffled copies of the color and shape keys; entry n is what pin n shows. Read on every
     * token lookup, so shuffleMaps must run before the first refreshView.
     */
    private List<Integer> colorsShuffled = null;
    private List<Integer> shapesShuffled = null;

    private View rootView = null;
    /**
     * Index of the currently expanded pin, or -1 when none is; expandOrFillViewAtIndex uses it to
     * choose between expanding and picking a token.
     */
    private int lastPinTouched = -1;
    /**
     * True selects one token per pick with expansion; false records all three tokens of a tapped
     * pin as one entry.
     */
    private boolean init;
    /**
     * Number of entries made so far, from 0 to 4; the back button only lowers it, so old entries
     * stay in place until overwritten.
     */
    private int pinEnteredCount = 0;
    /**
     * Single tokens collected in init mode; its length of 4 is also the entry limit both add
     * methods check.
     */
    private String[] pinEntered;
    /**
     * Three-token entries in the order {shape, color, digit}, collected when init is false.
     */
    private String[][] pinsEntered = new String[4][];
    /**
     * Looked up and cached by setWaitingVisible on first use.
     */
    private View waitingView = null;

    /**
     * The layout must be inflated before shuffling and painting; the paint is posted on pin0 so it
     * runs after a layout pass, when getLocationOnScreen gives real positions for
     * regroupPinAtIndex to move the overlays onto their pins.
     */
    public TriPinPasswordView(Context context, boolean init, boolean showCancel) {
        super(context, showCancel);
        pinEntered = new String[4];
        this.init = init;
        initView();
        shuffleMaps();
        rootView.findViewById(R.id.pin0).post(new Runnable() {
            @Override
            public void run() {
                refreshView(true);
            }
        });
        initGeneric();
    }

    /**
     * Inflates password_tripin without attaching it, then adds it at wrap-content size. The back
     * button and the background share the pin listener; a background tap collapses an expanded
     * pin.
     */
    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.password_tripin, this, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);
        ImageView backButton = rootView.findViewById(R.id.number_back);
        backButton.setOnClickListener(getClickListenner());
        rootView.findViewById(R.id.backgroundLayout).setOnClickListener(getClickListenner());
    }

    /**
     * Copies the color and shape keys and shuffles each list on its own, so a pin's color and
     * shape are paired at random each round while its digit stays fixed.
     */
    private void shuffleMaps() {
        colorsShuffled = new ArrayList<>(colors.keySet());
        Collections.shuffle(colorsShuffled);
        shapesShuffled = new ArrayList<>(shapes.keySet());
        Collections.shuffle(shapesShuffled);
    }

    /**
     * Wires all twelve pins to the listener and paints pins 0 to 9 with their shuffled color and
     * shape. With fromAnimation true each pin's overlays are snapped onto their pin at zero
     * duration; with false, as from clearPassword, they stay where they are. The color overlays
     * end up invisible either way.
     */
    private void refreshView(boolean fromAnimation) {
        int count = 0;
        for (Integer pinId : pins) {
            Button b = rootView.findViewById(pinId);
            b.setOnClickListener(getClickListenner());
            // Pins 10 and 11 have no color or shape of their own; they only get the listener.
            if (count < 10) {
                ImageView shape = rootView.findViewById(shapeViews[count]);
                b.setBackground(ContextCompat.getDrawable(getContext(), colorsShuffled.get(count)));
                shape.setImageDrawable(ContextCompat.getDrawable(getContext(), shapesShuffled.get(count)));
                if (fromAnimation) {
                    regroupPinAtIndex(count, false);
                }
            }
            count++;
        }

        for (Integer color : colorsViews) {
            View colorView = rootView.findViewById(color);
            colorView.setOnClickListener(getClickListenner());
            colorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In init mode the first tap expands a pin and the next one picks the expanded pin's color,
     * digit or shape by the role of the tapped pin. Example: with pin 5 expanded, tapping pin 4
     * (LEFT) adds colors.get(colorsShuffled.get(5)). Outside init mode one tap stores the whole
     * triple of the tapped pin.
     */
    private void expandOrFillViewAtIndex(int index) {
        if (init) {
            if (lastPinTouched == -1) {
                //Expand
                expandViewAtIndex(index);
            } else {
                //Write the touched part of the expanded pin
                switch (positions[index]) {
                    case LEFT: //Color touched
                        String color = colors.get(colorsShuffled.get(lastPinTouched));
                        addCharToPassword(color);
                        break;
                    case MIDDLE: //Digit touched
                        // digits is keyed by pin index, so the digit of the expanded pin comes
                        // straight from lastPinTouched.
                        String char1 = digits.get(lastPinTouched);
                        addCharToPassword(char1);
                        break;
                    case RIGHT: // Shape touched
                        String shape = shapes.get(shapesShuffled.get(lastPinTouched));
                        addCharToPassword(shape);
                        break;
                    default:
                        break;
                }
                // Runs after every pick, also when addCharToPassword ignored it because four
                // entries are already held.
                regroupView();
            }
        } else {
            // The order {shape, color, digit} matters: the password builder treats element 2, the
            // digit, as the last choice of each entry.
            String color = colors.get(colorsShuffled.get(index));
            String char1 = digits.get(index);
            String shape = shapes.get(shapesShuffled.get(index));
            addCharsToPassword(new String[] {shape, color, char1});
        }

    }

    /**
     * Blocks input for ANIMATION_DURATION, expands the tapped pin, fades the other nine to 10%
     * alpha and disables them, and hides and disables the back button so no entry can be removed
     * mid-choice. Setting lastPinTouched last makes the next tap a pick instead of a new
     * expansion.
     */
    private void expandViewAtIndex(int index) {
        inputActive = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputActive = true;
            }
        }, ANIMATION_DURATION);
        for (int i = 0; i < 10; i++) {
            if (i == index) {
                expandPinAtIndex(index);
            } else {
                fadeOutPin(i);
            }
        }
        fadeOutView(rootView.findViewById(R.id.number_back));
        rootView.findViewById(R.id.number_back).setEnabled(false);
        rootView.findViewById(R.id.number_back).setClickable(false);
        rootView.findViewById(R.id.number_back).setFocusable(false);
        lastPinTouched = index;
    }

    /**
     * Slides the pin's color overlay out; when it stops, the three pins of its row return to full
     * alpha and become clickable, the leftmost painted with the filled color and the other two
     * with the neutral ripple, as the color, digit and shape targets. Example: index 5 enables
     * pins 4, 5 and 6; index 0 uses 10, 0 and 11 and also makes 10 and 11 visible.
     */
    private void expandPinAtIndex(final int index) {
        switch (index) {
            case 0:
                expandColor(rootView.findViewById(colorsViews.get(index)), index, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        rootView.findViewById(pins.get(10)).setAlpha(1f);
                        rootView.findViewById(pins.get(10)).setEnabled(true);
                        rootView.findViewById(pins.get(10)).setFocusable(true);
                        rootView.findViewById(pins.get(10)).setClickable(true);
                        rootView.findViewById(pins.get(10)).setBackground(ContextCompat.getDrawable(getContext(),
                                colorsFull.get(colorsShuffled.get(index))));
                        rootView.findViewById(pins.get(10)).setVisibility(View.VISIBLE);
                        rootView.findViewById(pins.get(0)).setAlpha(1f);
                        rootView.findViewById(pins.get(0)).setEnabled(true);
                        rootView.findViewById(pins.get(0)).setFocusable(true);
                        rootView.findViewById(pins.get(0)).setClickable(true);
                        rootView.findViewById(pins.get(0)).setBackground(ContextCompat.getDrawable(getContext(),
                                R.drawable.shape_tripin_other_ripple));
                        rootView.findViewById(pins.get(11)).setAlpha(1f);
                        rootView.findViewById(pins.get(11)).setEnabled(true);
                        rootView.findViewById(pins.get(11)).setFocusable(true);
                        rootView.findViewById(pins.get(11)).setClickable(true);
                        rootView.findViewById(pins.get(11)).setBackground(ContextCompat.getDrawable(getContext(),
                                R.drawable.shape_tripin_other_ripple));
                        rootView.findViewById(pins.get(11)).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                break;
            case 1:
            case 2:
            case 3:
                expandColor(rootView.findViewById(colorsViews.get(index)), index, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        rootView.findViewById(pins.get(1)).setAlpha(1f);
                        rootView.findViewById(pins.get(1)).setEnabled(true);
                        rootView.findViewById(pins.get(1)).setFocusable(true);
                        rootView.findViewById(pins.get(1)).setClickable(true);
                        rootView.findViewById(pins.get(1)).setBackground(ContextCompat.getDrawable(getContext(),
                                colorsFull.get(colorsShuffled.get(index))));
                        rootView.findViewById(pins.get(2)).setAlpha(1f);
                        rootView.findViewById(pins.get(2)).setEnabled(true);
                        rootView.findViewById(pins.get(2)).setFocusable(true);
                        rootView.findViewById(pins.get(2)).setClickable(true);
                        rootView.findViewById(pins.get(2)).setBackground(ContextCompat.getDrawable(getContext(),
                                R.drawable.shape_tripin_other_ripple));
                        rootView.findViewById(pins.get(3)).setAlpha(1f);
                        rootView.findViewById(pins.get(3)).setEnabled(true);
                        rootView.findViewById(pins.get(3)).setFocusable(true);
                        rootView.findViewById(pins.get(3)).setClickable(true);
                        rootView.findViewById(pins.get(3)).setBackground(ContextCompat.getDrawable(getContext(),
                                R.drawable.shape_tripin_other_ripple));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                break;
            case 4:
            case 5:
            case 6:
                expandColor(rootView.findViewById(colorsViews.get(index)), index, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        rootView.findViewById(pins.get(4)).setAlpha(1f);
                        rootView.findViewById(pins.get(4)).setEnabled(true);
                        rootView.findViewById(pins.get(4)).setFocusable(true);
                        rootView.findViewById(pins.get(4)).setClickable(true);
                        rootView.findViewById(pins.get(4)).setBackground(ContextCompat.getDrawable(getContext(),
                                colorsFull.get(colorsShuffled.get(index))));
                        rootView.findViewById(pins.get(5)).setAlpha(1f);
                        rootView.findViewById(pins.get(5)).setEnabled(true);
                        rootView.findViewById(pins.get(5)).setFocusable(true);
                        rootView.findViewById(pins.get(5)).setClickable(true);
                        rootView.findViewById(pins.get(5)).setBackground(ContextCompat.getDrawable(getContext(),
                                R.drawable.shape_tripin_other_ripple));
                        rootView.findViewById(pins.get(6)).setAlpha(1f);
                        rootView.findViewById(pins.get(6)).setEnabled(true);
                        rootView.findViewById(pins.get(6)).setFocusable(true);
                        rootView.findViewById(pins.get(6)).setClickable(true);
                        rootView.findViewById(pins.get(6)).setBackground(ContextCompat.getDrawable(getContext(),
                                R.drawable.shape_tripin_other_ripple));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                break;
            case 7:
            case 8:
            case 9:
                expandColor(rootView.findViewById(colorsViews.get(index)), index, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        rootView.findViewById(pins.get(7)).setAlpha(1f);
                        rootView.findViewById(pins.get(7)).setEnabled(true);
                        rootView.findViewById(pins.get(7)).setFocusable(true);
                        rootView.findViewById(pins.get(7)).setClickable(true);
                        rootView.findViewById(pins.get(7)).setBackground(ContextCompat.getDrawable(getContext(),
                                colorsFull.get(colorsShuffled.get(index))));
                        rootView.findViewById(pins.get(8)).setAlpha(1f);
                        rootView.findViewById(pins.get(8)).setEnabled(true);
                        rootView.findViewById(pins.get(8)).setFocusable(true);
                        rootView.findViewById(pins.get(8)).setClickable(true);
                        rootView.findViewById(pins.get(8)).setBackground(ContextCompat.getDrawable(getContext(),
                                R.drawable.shape_tripin_other_ripple));
                        rootView.findViewById(pins.get(9)).setAlpha(1f);
                        rootView.findViewById(pins.get(9)).setEnabled(true);
                        rootView.findViewById(pins.get(9)).setFocusable(true);
                        rootView.findViewById(pins.get(9)).setClickable(true);
                        rootView.findViewById(pins.get(9)).setBackground(ContextCompat.getDrawable(getContext(),
                                R.drawable.shape_tripin_other_ripple));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                break;
        }
        // Digit and shape move back to their layout positions at full size alongside the color
        // slide; they don't wait for it to end.
        expandDigit(rootView.findViewById(digitViews[index]), index);
        expandShape(rootView.findViewById(shapeViews[index]), index);
    }

    /**
     * Blocks input for ANIMATION_DURATION and animates the expanded pin's parts back onto it.
     * After 200 ms the other pins fade back in, the back button is shown and re-enabled, and pins
     * 0 to 9 get their shuffled colors back, undoing the neutral backgrounds set at expansion.
     * Pins 10 and 11 hide at once.
     */
    private void regroupView() {
        inputActive = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputActive = true;
            }
        }, ANIMATION_DURATION);
        for (int i = 0; i < 10; i++) {
            if (i == lastPinTouched) {
                regroupPinAtIndex(i, true);
            } else {
                // Copied into a final local so the delayed Runnable can capture it.
                final int index = i;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeInPin(index);
                    }
                }, 200);
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeInView(rootView.findViewById(R.id.number_back));
                rootView.findViewById(R.id.number_back).setEnabled(true);
                rootView.findViewById(R.id.number_back).setClickable(true);
                rootView.findViewById(R.id.number_back).setFocusable(true);
                for (int i = 0; i< 10 ; i++) {
                    rootView.findViewById(pins.get(i)).setBackground(getResources().getDrawable(colorsShuffled.get(i)));
                }
            }
        }, 200);
        rootView.findViewById(pins.get(10)).setVisibility(View.INVISIBLE);
        rootView.findViewById(pins.get(11)).setVisibility(View.INVISIBLE);
        // Cleared so the next pin tap expands instead of picking.
        lastPinTouched = -1;
    }

    /**
     * Sends the color, shape and digit views of pin index back onto that pin. When animated, the
     * row's leftmost pin first loses the filled color set at expansion: pin 10 for indexes 0, 10
     * and 11, otherwise pin 1, 4 or 7. With fromAnimation false every move takes zero time.
     */
    private void regroupPinAtIndex(int index, boolean fromAnimation) {
        if (fromAnimation){
            switch (index) {
                case 0:
                case 10:
                case 11:
                    rootView.findViewById(pins.get(10)).setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                    break;
                case 1:
                case 2:
                case 3:
                    rootView.findViewById(pins.get(1)).setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                    break;
                case 4:
                case 5:
                case 6:
                    rootView.findViewById(pins.get(4)).setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                    break;
                case 7:
                case 8:
                case 9:
                    rootView.findViewById(pins.get(7)).setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                    break;
            }
        }
        regroupColor(rootView.findViewById(colorsViews.get(index)), index, fromAnimation);
        regroupShape(rootView.findViewById(shapeViews[index]), index, fromAnimation);
        regroupDigit(rootView.findViewById(digitViews[index]), index, fromAnimation);
    }

    /**
     * Disables the overlay, paints it with the filled color and sets translationX to the on-screen
     * horizontal gap between overlay and pin; example: overlay at x 40 and pin at x 300 give 260.
     * When the slide ends the overlay is cleared and hidden.
     */
    private void regroupColor(final View view, final int index, boolean fromAnimation) {
        view.setEnabled(false);
        view.setClickable(false);
        view.setFocusable(false);
        view.setBackground(ContextCompat.getDrawable(getContext(), colorsFull.get(colorsShuffled.get(index))));
        int[] locationTri = new int[2];
        view.getLocationOnScreen(locationTri);
        int[] locationPin = new int[2];
        rootView.findViewById(pins.get(index)).getLocationOnScreen(locationPin);

        view.animate()
                .translationX(locationPin[0] - locationTri[0])
                .setDuration(fromAnimation ?ANIMATION_DURATION :0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Removes this listener so later animate() calls on the same view don't
                        // fire it again.
                        view.animate().setListener(null);
                        view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
    }

    /**
     * Moves the shape over its pin, shrinks it to 60% about its center and lowers it by a fifth of
     * its height, e.g. 20 px for a 100 px view, so it sits below the digit. Right-column shapes
     * (3, 6, 9) lose their background before moving; the rest lose it when the move ends.
     */
    private void regroupShape(final View view, final int index, boolean fromAnimation) {
        int[] locationTri = new int[2];
        view.getLocationOnScreen(locationTri);
        int[] locationPin = new int[2];
        rootView.findViewById(pins.get(index)).getLocationOnScreen(locationPin);
        if (index == 3 || index == 6 || index == 9) {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        view.animate()
                .scaleX(0.6f)
                .scaleY(0.6f)
                .translationX(locationPin[0] - locationTri[0])
                .translationY(view.getHeight()/5)
                .setDuration(fromAnimation ?ANIMATION_DURATION :0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.animate().setListener(null);
                        view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
    }

    /**
     * Mirror of regroupShape for the digit: raised by a fifth of its height so it sits above the
     * shape. Middle-column digits (0, 2, 5, 8) lose their background before moving; the others
     * when the move ends.
     */
    private void regroupDigit(final View view, final int index, boolean fromAnimation) {
        int[] locationTri = new int[2];
        view.getLocationOnScreen(locationTri);
        int[] locationPin = new int[2];
        rootView.findViewById(pins.get(index)).getLocationOnScreen(locationPin);
        if (index == 2 || index == 5 || index == 8 || index == 0) {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        view.animate()
                .scaleX(0.6f)
                .scaleY(0.6f)
                .translationX(locationPin[0] - locationTri[0])
                .translationY(-view.getHeight()/5)
                .setDuration(fromAnimation ?ANIMATION_DURATION :0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.animate().setListener(null);
                        view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
    }

    /**
     * Shows and enables the overlay with its filled color, slides it back to translationX 0, its
     * layout position, and forwards only the end event to animatorListener, which is where
     * expandPinAtIndex enables the row.
     */
    private void expandColor(final View view, int index, final Animator.AnimatorListener animatorListener) {
        view.setVisibility(View.VISIBLE);
        view.setEnabled(true);
        view.setClickable(true);
        view.setFocusable(true);
        view.setBackground(ContextCompat.getDrawable(getContext(), colorsFull.get(colorsShuffled.get(index))));
        view.animate()
                .translationX(0)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Cleared before the callback so this listener doesn't fire on a later
                        // regroup of the same view.
                        view.animate().setListener(null);
                        animatorListener.onAnimationEnd(animator);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
    }

    /**
     * Returns the shape view to its layout position at full size; outside the right column (3, 6,
     * 9) it also gets the neutral background.
     */
    private void expandShape(final View view, int index) {
        if (index!=3&&index!=6&&index!=9){
            view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_tripin_other));
        }
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        view.animate()
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * Same as expandShape for the digit; outside the middle column (0, 2, 5, 8) it gets the
     * neutral background.
     */
    private void expandDigit(View view, int index) {
        if (index!=2&&index!=5&&index!=8&&index!=0) {
            view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_tripin_other));
        }
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        view.animate()
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * Re-enables the pin before fading it and its container from 10% to full alpha over 200 ms;
     * one animation object drives both views.
     */
    private void fadeInPin(Integer pin) {
        View triPin = rootView.findViewById(pins.get(pin));
        View triLayPin = rootView.findViewById(pinsLayout[pin]);
        triPin.setClickable(true);
        triPin.setEnabled(true);
        triPin.setFocusable(true);
        AlphaAnimation animation = new AlphaAnimation(0.1F, 1.0F);
        animation.setDuration(200L);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        triPin.startAnimation(animation);
        triLayPin.startAnimation(animation);
    }

    /**
     * The pin is disabled before the fade so taps during it are ignored; setFillAfter holds both
     * views at 10% until fadeInPin.
     */
    private void fadeOutPin(Integer pin) {
        View triPin = rootView.findViewById(pins.get(pin));
        View triLayPin = rootView.findViewById(pinsLayout[pin]);
        triPin.setClickable(false);
        triPin.setEnabled(false);
        triPin.setFocusable(false);
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.1F);
        animation.setDuration(200L);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        triPin.startAnimation(animation);
        triLayPin.startAnimation(animation);
    }

    /**
     * Used for the back button only; enabled is set here, while callers also set clickable and
     * focusable.
     */
    private void fadeInView(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(200L);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(animation);
        view.setEnabled(true);
    }

    /**
     * Fades fully out and disables; setFillAfter keeps the view invisible until fadeInView.
     */
    private void fadeOutView(View view) {
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(200L);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(animation);
        view.setEnabled(false);
    }

    /**
     * Stores one three-token entry while fewer than four exist; taps past four are dropped. The
     * limit is read from pinEntered, whose length matches pinsEntered.
     */
    private void addCharsToPassword(String[] charsArray) {
        if (pinEnteredCount < pinEntered.length) {
            pinsEntered[pinEnteredCount] = charsArray;
            pinEnteredCount++;
        }
    }

    /**
     * Stores one token at the current count; ignored once four are held.
     */
    private void addCharToPassword(String c) {
        if (pinEnteredCount < pinEntered.length) {
            pinEntered[pinEnteredCount] = c;
            pinEnteredCount++;
        }
    }

    /**
     * Builds a new listener on each call; every instance acts on this view's shared state.
     */
    private OnClickListener getClickListenner() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are dropped while an expand or regroup animation has inputActive off.
                if (!inputActive) return;
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                int i = view.getId();
                if (i == R.id.number_back) {
                    // Back lowers the count without clearing the slot; the next entry overwrites
                    // it.
                    if (pinEnteredCount > 0) {
                        pinEnteredCount--;
                    }
                } else if (i == R.id.pin0 || i == R.id.pin1 || i == R.id.pin2 || i == R.id.pin3 || i == R.id.pin4 || i == R.id.pin5 || i == R.id.pin6 || i == R.id.pin7 || i == R.id.pin8 || i == R.id.pin9|| i == R.id.pin10 || i == R.id.pin11) {
                    // pins.indexOf maps the clicked id to its 0 to 11 index.
                    expandOrFillViewAtIndex(pins.indexOf(view.getId()));
                } else if (i == R.id.color0) {
                    // A color overlay counts as the leftmost pin of its row, so an expanded color
                    // can be picked by tapping it: color0 stands for pin 10, color1 to color3 for
                    // pin 1, and so on.
                    expandOrFillViewAtIndex(10);
                } else if (i == R.id.color1 || i == R.id.color2 || i == R.id.color3) {
                    expandOrFillViewAtIndex(1);
                } else if (i == R.id.color4 || i == R.id.color5 || i == R.id.color6) {
                    expandOrFillViewAtIndex(4);
                } else if (i == R.id.color7 || i == R.id.color8 || i == R.id.color9) {
                    expandOrFillViewAtIndex(7);
                } else if (i == R.id.backgroundLayout) {
                    // Only collapses when a pin is expanded; a background tap otherwise changes
                    // nothing but still reaches refreshPin below.
                    if (lastPinTouched!=-1){
                        regroupView();
                        lastPinTouched=-1;
                    }
                }


                // Runs after every tap, including back and background taps.
                refreshPin(pinEnteredCount);
                if (pinEnteredCount == 4) {
                    if (init) {
                        // Init mode: the four tokens are joined in entry order, e.g.
                        // "C-Red"+"D-3"+"S-Star"+"D-7".
                        for (String key : pinEntered) {
                            passwordString += key;
                        }
                    } else {
                        // Other mode: every way to pick one token from each of the four triples,
                        // 3×3×3×3 = 81 candidates of four joined tokens. Each loop runs shape,
                        // color, digit, so the first candidate is the four shapes and the last the
                        // four digits.
                        for (String key : pinsEntered[0]) {
                            for (String key1 : pinsEntered[1]) {
                                for (String key2 : pinsEntered[2]) {
                                    for (String key3 : pinsEntered[3]) {
                                        passwordString += key + key1 + key2 + key3;
                                        // A comma follows every candidate but the final one, where
                                        // each key equals its entry's element 2, the digit; the
                                        // three tokens of an entry carry different prefixes, so
                                        // only that last candidate matches, giving 80 commas.
                                        if (!key.equals(pinsEntered[0][2])||!key1.equals(pinsEntered[1][2])||!key2.equals(pinsEntered[2][2])||!key3.equals(pinsEntered[3][2])) {
                                            passwordString += ",";
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // passwordString is emptied right after sending so the next round starts
                    // fresh.
                    sendPasswordToCallback(passwordString, PasswordType.TriPinViewController);
                    passwordString = "";
                }
            }
        };
    }

    @Override
    public void clearPassword() {
        super.clearPassword();
        pinEnteredCount = 0;
        refreshPin(pinEnteredCount);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shuffleMaps();
                refreshView(false);
            }
        }, 200);
    }

    @Override
    public void setWaitingVisible(boolean visible) {
        // Looks up WaitingView once and caches it; if the layout lacks it, logs and returns.
        // bringToFront keeps it above the pins when shown, and GONE hides it without keeping its
        // space.
        if (waitingView == null) {
            waitingView = rootView.findViewById(R.id.WaitingView);
        }
        if (waitingView == null) {
            OSLog.e("PATTERN VIEW", "no waiting view");
            return;
        }
        if (visible) {
            waitingView.bringToFront();
            waitingView.setVisibility(View.VISIBLE);
        } else {
            waitingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void animateWrongAnswer() {
        final Animation anim = AnimationUtils.loadAnimation(OneSafe.getAppContext(), R.anim.door_shaking);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearPassword();
                anim.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.findViewById(R.id.passcodeView).startAnimation(anim);
    }
}
