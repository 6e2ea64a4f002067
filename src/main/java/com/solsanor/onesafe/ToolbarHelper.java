/*
 * Controls a toolbar with a left and a right slot, each holding a Button and an ImageView, plus a
 * title TextView. The setters for each side take either text or a drawable resource id. The text
 * form shows the button and hides the image. The id form puts the listener on the image and hides
 * the button. Both forms make that side's container layout visible. The header flag decides
 * whether the title view is returned and whether setText(int) applies.
 */
package com.solsanor.onesafe;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ToolbarHelper {
    private TextView textView;
    private Button leftButton;
    public Button rightButton;
    private RelativeLayout buttonLayoutLeft;
    private RelativeLayout buttonLayoutRight;
    private ImageView leftImage;
    private ImageView rightImage;
    private boolean isHeader;

    public ToolbarHelper(RelativeLayout layout, boolean header){
        this.isHeader = header;
        this.rightImage.setImageDrawable(null);
        this.leftImage.setImageDrawable(null);
        this.leftButton.setText("");
        this.rightButton.setText("");
    }

    public void setRightButton(android.view.View.OnClickListener listener, String text){
        this.rightButton.setText(text);
        this.rightButton.setOnClickListener(listener);
        this.rightImage.setVisibility(View.GONE);
        buttonLayoutRight.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is attached to the image, not the button. The image's own visibility is left as
     * it is.
     */
    public void setRightButton(android.view.View.OnClickListener listener, int id){
        buttonLayoutRight.setVisibility(View.VISIBLE);
        this.rightImage.setImageResource(id);
        this.rightImage.setOnClickListener(listener);
        this.rightButton.setVisibility(View.GONE);
    }

    public void setLeftButton(android.view.View.OnClickListener listener, String text){
        this.leftButton.setText(text);
        this.leftButton.setOnClickListener(listener);
        this.leftImage.setVisibility(View.GONE);
        buttonLayoutLeft.setVisibility(View.VISIBLE);
    }

    public void setLeftButton(android.view.View.OnClickListener listener, int id){
        this.leftImage.setOnClickListener(listener);
        this.leftButton.setVisibility(View.GONE);
        buttonLayoutLeft.setVisibility(View.VISIBLE);
        this.leftImage.setImageResource(id);
    }

    /**
     * Prepares the right button for the caller to configure: its container is shown, its text is
     * cleared and the image is hidden.
     */
    public Button getRightBtn(){
        buttonLayoutRight.setVisibility(View.VISIBLE);
        this.rightButton.setText("");
        this.rightImage.setVisibility(View.GONE);
        return this.rightButton;
    }

    public Button getLeftBtn(){
        buttonLayoutLeft.setVisibility(View.VISIBLE);
        this.leftButton.setText("");
        this.leftImage.setVisibility(View.GONE);
        return this.leftButton;
    }

    /**
     * The first flag picks the side, left when true. The second shows the image when true and the
     * button when false. For example, (true, false) shows the left button and hides the left
     * image.
     */
    public void setViewVisibility(boolean visibilityLeft, boolean visibilityText){
        if(visibilityLeft){
            // left side: show either the button or the image
            this.leftButton.setVisibility(visibilityText ? View.GONE : View.VISIBLE);
            this.leftImage.setVisibility(visibilityText ? View.VISIBLE : View.GONE);
        }else{
            // right side: show either the button or the image
            this.rightButton.setVisibility(visibilityText ? View.GONE : View.VISIBLE);
            this.rightImage.setVisibility(visibilityText ? View.VISIBLE : View.GONE);
        }

    }

    public ImageView getLeftImage(){
        return this.leftImage;
    }

    public ImageView getRightImage(){
        return this.rightImage;
    }

    public TextView getTextView(){
        // Non-header toolbars return null, so callers must check before use.
        if(isHeader){
            return this.textView;
        }
        return null;
    }

    public void setText(int id){
        if(isHeader){
            this.textView.setText(id);
        }
    }

    /**
     * Unlike setText(int), this version writes regardless of the header flag, and it turns null
     * into an empty string.
     */
    public void setText(String text){
        if(text==null)
            text="";
        this.textView.setText(text);
    }

}
