/*
 * Supplies a GameActivity subclass with its bundled data and a few hooks. It builds a flat list
 * that pairs asset file names with raw resource ids for fonts, one script file and sample math
 * files. It leaves the start and fullscreen hooks empty and returns localized what's-new text.
 */
package com.ZalraRex.MathStudioExpress;

import android.os.Bundle;

import com.ZalraRex.GameActivity;

import java.util.ArrayList;

public class MathStudioActivity extends GameActivity {
  /**
   * Builds a new list on every call, in which each String name is followed at once by the Integer
   * id of the raw resource holding its content. The size is therefore always even. For example,
   * index 0 is "font14.font" and index 1 is R.raw.font14.
   */
  @Override
  public ArrayList resourceFileNames()
  { ArrayList array = new ArrayList();
    array.add("font14.font");         array.add(new Integer(R.raw.font14));
    array.add("font16.font");         array.add(new Integer(R.raw.font16));
    array.add("font18.font");         array.add(new Integer(R.raw.font18));
    array.add("font20.font");         array.add(new Integer(R.raw.font20));
    array.add("font21.font");         array.add(new Integer(R.raw.font21));
    array.add("font24.font");         array.add(new Integer(R.raw.font24));
    array.add("font27.font");         array.add(new Integer(R.raw.font27));
    array.add("font28.font");         array.add(new Integer(R.raw.font28));
    array.add("font30.font");         array.add(new Integer(R.raw.font30));
    array.add("font32.font");         array.add(new Integer(R.raw.font32));
    array.add("font36.font");         array.add(new Integer(R.raw.font36));
    array.add("font40.font");         array.add(new Integer(R.raw.font40));
    array.add("font42.font");         array.add(new Integer(R.raw.font42));
    array.add("font48.font");         array.add(new Integer(R.raw.font48));
    array.add("font54.font");         array.add(new Integer(R.raw.font54));
    array.add("font60.font");         array.add(new Integer(R.raw.font60));
    array.add("font70.font");         array.add(new Integer(R.raw.font70));
    // The name and its id are split over two lines here but still form one adjacent pair, like
    // every other entry.
    array.add("mathstudio603.scripts");
                                       array.add(new Integer(R.raw.mathstudio603));
      // The .math entries follow the same name-then-id order as the fonts.
      array.add("butterfly_curve.math"); array.add(new Integer(R.raw.butterfly_curve));
      array.add("function_plot_3d.math");array.add(new Integer(R.raw.function_plot_3d));
      array.add("gcd_plot.math");        array.add(new Integer(R.raw.gcd_plot));
      array.add("interlocking_rings.math");
                                         array.add(new Integer(R.raw.interlocking_rings));
      array.add("mobius.math");          array.add(new Integer(R.raw.mobius));
      array.add("multiple_plots.math");  array.add(new Integer(R.raw.multiple_plots));
      array.add("random_walk.math");     array.add(new Integer(R.raw.random_walk));
      array.add("rings.math");           array.add(new Integer(R.raw.rings));
      array.add("seashell.math");        array.add(new Integer(R.raw.seashell));
      array.add("sliders.math");         array.add(new Integer(R.raw.sliders));
      array.add("spiral_tube.math");     array.add(new Integer(R.raw.spiral_tube));
      array.add("toroid.math");          array.add(new Integer(R.raw.toroid));
      array.add("trefoil.math");         array.add(new Integer(R.raw.trefoil));
    return array;
  }

  /**
   * An empty override, so the app runs no extra setup of its own when it starts.
   */
  @Override
  public void onAppStart(Bundle savedInstanceState)
  {
  }	
	
  /**
   * An empty override, so switching fullscreen triggers no extra work here.
   */
  @Override
  public void onToggleFullscreen(boolean fullscreen)
  {  
  }
	
  /**
   * Reads the text from string resources, so its content depends on the device's locale and the
   * app's resources.
   */
  @Override
  public String whatsNewText() 
  { return getString(R.string.whats_new);
  }	
}
