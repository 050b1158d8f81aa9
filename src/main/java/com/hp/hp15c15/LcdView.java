package com.hp.hp15c15;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class LcdView extends View {

	private static String displayText = new String();
	private static String annunciators = new String();

	// Controlling class
	private calculator calculator = null;

	public LcdView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	private String lastInput = new String();

    // set to true when "RUNNIN9" is received
    boolean running;

	private Point[] displayOrigin = new Point[1];					// 7 segment display

	private Point[] labelPositions = new Point[11];					// Annunciator positions

	int screenHeight = 0;
	int screenWidth = 0;

	int margin = 25;
	int charWidth;
	// Positions for the 7 segment font dots
	int dotY;
	int dotX;
	int semiX;
	int semiY;

	int rowOffset = 12;

	Paint textPaint = new Paint();
	Paint labelPaint = new Paint();

	String[] labels = new String[11];		// Annunciator labels

	DisplayMetrics metrics = new DisplayMetrics();

	/** Draws the LCD text
	 *
	 * @param canvas
	 */
	private void drawDisplay(Canvas canvas){

		final String dot = ".";
		final String semi = ";";

		// Draw out the display text on the canvas
		int i = 0;
		int charPos = 0;			// charPos counts the display positions used so far
		// Only the first ten display positions are drawn, and attached dots don't count as
		// positions.
		while (i < displayText.length() && charPos != 10) {
			char ch = displayText.charAt(i);
			if (ch == '.') {
				canvas.drawText( dot, dotX + charWidth * charPos, dotY, textPaint  );
			} else if (ch == ';') {
				canvas.drawText( dot, dotX + charWidth * charPos, dotY, textPaint  );
                canvas.drawText( semi, semiX + charWidth * charPos, semiY, textPaint  );
			} else {
                String c = String.valueOf(ch);
                // draw the character with origin specified
                canvas.drawText( c, displayOrigin[0].x + charWidth * charPos, displayOrigin[0].y, textPaint  );
                i++;
                if (i >= displayText.length()) {
                    // i has reached the end, so the loop exits after this.
                    continue;
                }
                // a following '.' or ';' shares the position of the character
                char next = displayText.charAt(i);
                if (next == '.') {
                    canvas.drawText( dot, dotX + charWidth * charPos, dotY, textPaint  );
                } else if (next == ';') {
                    canvas.drawText( dot, dotX + charWidth * charPos, dotY, textPaint  );
                    canvas.drawText( semi, semiX + charWidth * charPos, semiY, textPaint  );
                } else {
                    // i already points at the next character, so only the position advances here.
                    charPos++;
                    continue;
                }
            }
			// If a '.' or ';' followed a character, i points at it, so this skips it. A lone '.'
			// or ';' takes a position of its own.
			charPos++;
			i++;
		}
	}

	/** Scaled drawing code in X. Both rendering and the view need to scale the X and Y values at the same time due
	 * to the nature of density-independent pixels.
	 *
	 * @param x the x value to draw at
	 * @return the scaled x value
	 */
	int scaleX( int x ) {
		final float density = metrics.density;

		final float dpi = metrics.densityDpi;

		final int o = getResources().getConfiguration().orientation;
		final int landscapeDivisor = 3;

		// Example in portrait: screenWidth 1080 and dpi 480 give factor 1.125. With density 3,
		// scaleX(29) = (int)(1.125 * 87) = 97.
		final float factor = screenWidth / dpi / (o == Configuration.ORIENTATION_LANDSCAPE ? landscapeDivisor : 2f);

        return (int) (factor * (x * density)); // do not use round() here, since casting to integers
	                                         // implicitly rounds down for positive numbers
	}

	/** Scaled drawing code in Y. Both rendering and the view need to scale the X and Y values at the same time due
	 * to the nature of density-independent pixels.
	 *
	 * @param y the y value to draw at
	 * @return the scaled y value
	 */
	public int scaleY( int y ) {
		final float density = metrics.density;

		final float dpi = metrics.densityDpi;

		final int o = getResources().getConfiguration().orientation;
		// The portrait base is 480 - 25 = 455, so the divisor is 455 / 160 = 2.84375.
		final double baseSize = o == Configuration.ORIENTATION_LANDSCAPE ? 320 - margin : 480 - margin;

		final double factor = screenHeight / dpi / (baseSize / 160.0);

		return (int) (factor * (y * density)); // do not use round() here, since casting to integers
	                                         // implicitly rounds down for positive numbers
	}

	/** Associates the view with the calculator logic.
	 *
	 * @param calc the calculator logic
	 */
	public void attachCalculator( calculator calc ) {
		this.calculator = calc;
		// The metrics must be filled before any scaleX or scaleY call below. Until then both
		// return 0, and onMeasure sizes the view at 0 x 0.
		calc.getWindowManager().getDefaultDisplay().getMetrics( metrics );

		// scaleX scales by the calculator's display width, and scaleY by its height.
		screenHeight = calculator.getDisplayHeight();
		screenWidth = calculator.getDisplayWidth();

		// Paint settings needed for rendering the LCD text
		Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/HP-15C_Simulator_Font.ttf");
		textPaint.setTypeface(tf);

		textPaint.setTextSize( scaleX(29) );
		textPaint.setAntiAlias( true );
		textPaint.setColor( Color.rgb(40, 40, 40) );
		textPaint.setShadowLayer(2, 1, 1, Color.rgb(100, 100, 100));

		labelPaint.setTextSize( scaleX(7) );
		labelPaint.setAntiAlias( true );
		labelPaint.setShadowLayer(1, 1, 1, Color.rgb(100, 100, 100));

		// make sure we don't get negative numbers here
		int xStartOffset = scaleX( 0 );
		if (xStartOffset < 0) xStartOffset = 0;

		int displayOriginOffset = 0;
        int textOffset = 0;
		int dotOffset = 0;

		if (calculator.isLandscape()) {
			charWidth = scaleX(21);
			dotX = scaleX( 45 );
			dotY = scaleY( 36 );
			semiX = scaleX( 45 );
			semiY = scaleY( 36 );
			textOffset = 11;
			dotOffset = 10;
			displayOriginOffset = 5;
        } else {
            displayOriginOffset = rowOffset - 1;
            dotOffset = rowOffset + 6;

            charWidth = scaleX(22);
            dotX = scaleX( 31 ) + xStartOffset;
            dotY = scaleY( rowOffset + 30 );
            semiX = scaleX( 31 ) + xStartOffset;
            semiY = scaleY( rowOffset + 30 );
            textOffset = -5;
		}

		// Set display position
		for( int i = 0; i < 1; i++ )
			displayOrigin[i] = new Point();

		// Used for annunciator labels
		labels[0] = "-";
		labels[1] = "*";
		labels[2] = "USER";
		labels[3] = "f";
		labels[4] = "g";
		labels[5] = "BEGIN";
		labels[6] = "G";
		labels[7] = "RAD";
		labels[8] = "D.MY";
		labels[9] = "C";
		labels[10] = "PRGM";

		int x = 0;
        int y = 0;

		if( calculator.isLandscape() ) {
			x = scaleX( textOffset + 20 );
			y = displayOriginOffset;
			y += 31;
		}
		else {
			x = scaleX( textOffset + 22 ) + xStartOffset;
			y = displayOriginOffset;
			y += 31;
		}

		displayOrigin[0].set( x + xStartOffset, scaleY( y ) );		// display origin

		// Set annunciator label position
		for( int i = 0; i < 11; i++ )
			labelPositions[i] = new Point();

		// Again depending on whether in landscape or portrait mode
		if( calculator.isLandscape() ) {
			labelPositions[0].set( scaleX(17), scaleY(36) );		// minus
			labelPositions[1].set( scaleX(16), scaleY(30) );		// star
			labelPositions[2].set( scaleX(23), scaleY(dotOffset + 39) );		// user
			labelPositions[3].set( scaleX(65), scaleY(dotOffset + 40) );		// f
			labelPositions[4].set( scaleX(72), scaleY(dotOffset + 39) );		// g
			labelPositions[5].set( scaleX(94), scaleY(dotOffset + 39) );		// begin
			labelPositions[6].set( scaleX(128), scaleY(dotOffset + 39) );		// G
			labelPositions[7].set( scaleX(138), scaleY(dotOffset + 39) );		// RAD
			labelPositions[8].set( scaleX(166), scaleY(dotOffset + 39) );		// D.MY
			labelPositions[9].set( scaleX(194), scaleY(dotOffset + 39) );		// C
			labelPositions[10].set( scaleX(212), scaleY(dotOffset + 39) );		// PRGM

        } else {
            // Portrait labels sit two units higher than the dot row.
            dotOffset -= 2;

			labelPositions[0].set( scaleX(4), scaleY( rowOffset + 30 ) );		// minus
            // The star's x is an unscaled 3 pixels.
            labelPositions[1].set( 3, scaleY( rowOffset + 20 ) );		// star
			labelPositions[2].set( scaleX(23), scaleY(dotOffset + 39) );		// user
			labelPositions[3].set( scaleX(46), scaleY(dotOffset + 39) );		// f
			labelPositions[4].set( scaleX(79), scaleY(dotOffset + 40) );		// g
			labelPositions[5].set( scaleX(95), scaleY(dotOffset + 40) );		// begin
			labelPositions[6].set( scaleX(100), scaleY(dotOffset + 39) );		// G
			labelPositions[7].set( scaleX(130), scaleY(dotOffset + 39) );		// RAD
			labelPositions[8].set( scaleX(165), scaleY(dotOffset + 39) );		// D.MY
			labelPositions[9].set( scaleX(195), scaleY(dotOffset + 39) );		// C
			labelPositions[10].set( scaleX(206), scaleY(dotOffset + 39) );		// PRGM
		}
	}

	/** Sets the text to be displayed on the LCD.
	 *
	 * @param text the display text followed by 11 annunciator flag characters
	 */
	public void setDisplayText( String text ) {
		// The last 11 characters are annunciator flags, so shorter input is ignored. Text equal to
		// the previous input causes no redraw.
		if( text.length() >= 11 && this.lastInput.equals( text ) == false ) {

			lastInput = text;

			annunciators = lastInput.substring( text.length() - 11, lastInput.length() );
			displayText = lastInput.substring( 0, text.length() - 11 );

            // RUNNIN9 detection
            if(displayText.trim().equalsIgnoreCase("runnin9")) {
                // Input stays blocked until a later text that is not "RUNNIN9" arrives.
                calculator.setIgnoreInput(true);
                running = true;
            } else {
                calculator.setIgnoreInput(false);
            }

            // Now redraw
			invalidate();
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );

		if( calculator != null ) {
			// Display text
			String text = displayText;

			Log.d("HPCalculator15C.LcdView", "Received data: " + text);

			// Commas become ';' so that drawDisplay draws them with the semicolon glyph.
			text = text.replace( ',', ';' );

            // Set R's case dependent on flag
            if(text.contains("r") && !calculator.isIgnoreInput()) {
                text = text.replace('r', 'R');
            } else {
                text = text.replace('R', 'r');
            }

            // Other char fixes
            text = text.replace('U', 'u');
            text = text.replace('I', 'i');
            text = text.replace('N', 'n');

			// Store to text variable
            displayText = text;
			Log.d("HPCalculator15C.LcdView", "Display on LCD: " + displayText);

            // Flash the display while ignoring input
            boolean bIgnoreInput = calculator.isIgnoreInput();
            drawDisplay(canvas);
            if(bIgnoreInput) {
                try {
                    // Skip the pause right after "RUNNIN9" was received
                    if(!running) {
                            Thread.sleep(500);

                    }

                    running = false;
                } catch (InterruptedException ex) {
                    Log.w("HPCalculator15C.LcdView", ex);
                }

                // Now we just "flash" the display content - so if not yet captured, grab it now
                if(calculator.getLcdText() == null)
                    calculator.setLcdText(displayText);

                if(displayText.length() == 0) {
                    // Display the previously stored text
                    displayText = calculator.getLcdText();
                } else {
                    displayText = "";
                }

                // Redraw to keep flashing
                invalidate();
            }

			// Annunciators
			if( 11 == annunciators.length() ) {
				for( int i = 0; i < 11; i++ ) {

					// Enter here for every annunciator
					if( annunciators.charAt( i ) == '1' ) {
						if( i == 0 )
							canvas.drawText( labels[i], labelPositions[i].x, labelPositions[i].y, textPaint );
                        else
							canvas.drawText( labels[i], labelPositions[i].x, labelPositions[i].y, labelPaint );

					}
				}
			}
		}
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		// The view size follows the same scaling as the drawing, so it depends on attachCalculator
		// having run.
		setMeasuredDimension( scaleX(270), scaleY(60) );
	}
}
