/*
 * Holds an ARGB colour palette in static fields that every instance shares. Constructing an
 * instance, or calling LightColours, sets the bright palette, and DarkColours switches to dimmed
 * values.
 */
package datamaster.easybook.dmlibrary;

import android.graphics.Color;

public class cColours {

    public static int RED,GREEN,BLUE,MAGENTA,YELLOW,CYAN,WHITE,BLACK,GRAY;


    public cColours() {
        LightColours();
    }

    public static void LightColours() {

        // Light Colours
        RED = 0xffff0000;
        YELLOW = 0xffffff00;
        GREEN = 0xff00ff00;
        BLUE = 0xff0000ff;
        CYAN = 0xff00ffff;
        MAGENTA = 0xffff00ff;
        BLACK = 0xff000000;
        GRAY = 0xffcccccc;
        WHITE = 0xffffffff;

    }

    /**
     * BLACK and WHITE swap values here, so code that draws with them inverts text and background.
     */
    public static void DarkColours() {
        // Dark Colours
        RED = Color.argb(255,120,0,0);
        YELLOW = Color.argb(255,120,120,0);
        GREEN = Color.argb(255,0,120,0);
        BLUE = Color.rgb(0, 0, 80);
        CYAN = Color.rgb(0, 80, 80);
        MAGENTA = Color.rgb(80, 0, 80);
        BLACK = 0xffffffff;
        GRAY = 0xffcccccc;
        WHITE = 0xff000000;

    }

}
