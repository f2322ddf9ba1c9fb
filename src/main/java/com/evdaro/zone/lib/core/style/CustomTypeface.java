/*
 * Loads font files from the assets' fonts/ folder and keeps one Typeface per file name in a static
 * cache shared by all callers, so repeated requests reuse the loaded face. The view-tree helpers
 * walk a hierarchy recursively: one only fills in a typeface where a text view has none, keeping
 * any existing typeface and its style, while the other sets the named font on every TextView and
 * skips groups whose id is in a given list.
 */
package com.evdaro.zone.lib.core.style;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

public class CustomTypeface {  
  
  /**
   * File names relative to the fonts/ asset folder, passed as fontName to createFont.
   */
  public static final String CTV_NORMAL = "Roboto-Regular.ttf";
  public static final String CTV_BOLD = "Roboto-Bold.ttf";
  public static final String CTV_ITALIC = "Roboto-Italic.ttf";
  public static final String CTV_BOLDITALIC = "Roboto-BoldItalic.ttf";
  public static final String CTV_LIGHT = "Roboto-Light.ttf";
  public static final String CTV_LIGHTITALIC = "Roboto-LightItalic.ttf";	
  
  private static Hashtable<String, Typeface> sTypeFacecache = new Hashtable<String, Typeface>();  
  
  private static final String sFonts = "fonts/";  
  
  /**
   * On the first request for a name the file is read from assets and stored; later requests return
   * the same instance, and the Context is used only on that first load.
   */
  public static Typeface createFont( String fontName, Context c ){    
    Typeface tf;
    
    if( sTypeFacecache.containsKey( fontName ) ){
      tf = sTypeFacecache.get( fontName );
    }else{
      tf = Typeface.createFromAsset( c.getAssets(), sFonts + fontName );
      sTypeFacecache.put( fontName, tf );
    }
    
    return tf;
  }
  
  public static void applyFonts( View v , Context c){
    applyFonts( v, CustomTypeface.CTV_NORMAL, c);
  }
  
  /**
   * Each recursive call has its own try block, so an exception on one view is printed and its
   * siblings are still processed.
   */
  public static void applyFonts( View v, String fontName, Context c ){
    try{
      if( v instanceof ViewGroup ){
        ViewGroup vg = (ViewGroup) v;            
        for( int i = 0; i < vg.getChildCount(); i++){
            applyFonts( vg.getChildAt( i ), fontName, c);
        }
      }else if( v instanceof TextView || v instanceof Button){
        // A null Context is replaced by the view's own context, which then serves for the font
        // load.
        if( c == null){
          c = v.getContext();
        }
                
        Typeface t = ((TextView)v).getTypeface();        
	  	  int s = 0; 	  	
	  	  
        // A view that already has a typeface gets that same typeface back with its own style, so
        // fontName only reaches views whose typeface is null, which are set with style 0.
        if( t != null )
        	s = t.getStyle();
        else
        	t = createFont( fontName, c );
        
        ((TextView)v).setTypeface( t, s );        
    
      }
    }catch( Exception e ){
      e.printStackTrace();
    }
  }  
  
  public static void applyFonts( ViewGroup rootViewGroup, String fontName, ArrayList<Integer> skippableViewGroupsIds, Context c ){
    // The id check runs on every group this method visits, because nested groups are handled by
    // recursive calls; a skipped group's whole subtree is left untouched.
    if( skippableViewGroupsIds != null && skippableViewGroupsIds.contains( rootViewGroup.getId() ) ){
      return;
    }
    
    // Set font once per view that is not a ViewGroup
    int childCount = rootViewGroup.getChildCount();
    for( int i = 0; i != childCount; i++){
      View v = rootViewGroup.getChildAt( i );
      // Button is a TextView subclass, so buttons are covered by this branch too.
      if( v instanceof TextView ){
        ((TextView)v).setTypeface( createFont( fontName, c ) );
      }
      
      // Apply fonts to children
      if( v instanceof ViewGroup ){
        applyFonts( (ViewGroup)v, fontName, skippableViewGroupsIds, c );
      }
    }    
  }
}
