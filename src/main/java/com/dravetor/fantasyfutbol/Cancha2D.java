/*
 * Draws a top-down football pitch as a Drawable. Alternating green stripes fill the canvas first,
 * then white outlines are drawn over them: the border, both penalty and goal areas, corner arcs,
 * penalty arcs, the halfway line and the centre circle. Stripe height and positions follow the
 * canvas size, while area widths and circle radii scale with the screen density from the
 * DisplayMetrics. Alpha and colour filters are ignored, and the drawable reports itself opaque.
 */
package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class Cancha2D extends Drawable {
	   private final Paint mPaint;
	   private final RectF mRect;
	   private RectF llrect;
	   private DisplayMetrics dm;
	   private Context context;
	   
       /**
        * mRect is reused for every shape in draw, so drawing allocates no new rectangles.
        */
       public Cancha2D(DisplayMetrics dm,RectF llr) 
       {
    	   this.dm=dm;
           mPaint = new Paint();
           mRect = new RectF();
           
           llrect=llr;
       }

       @Override
       public void draw(Canvas canvas) {
           mPaint.setARGB(255, 58, 173, 0);
           mPaint.setStrokeWidth(2);
           mPaint.setStyle(Paint.Style.FILL);
           //Rectangle para el canvas
   		
           int height=canvas.getHeight();
           int width=canvas.getWidth();
          
           // Integer division: a 1000 px canvas gives 62 px rows and leaves 8 px, which the
           // seventeenth stripe (i = 16) covers.
           int rowheight=height/16;
           float factor=dm.density;
           
           //Dibujando Cancha pasto
           for (int i = 0; i < 17; i++) 	
           {
	   			// Odd rows get the lighter green and even rows the darker one, so the top stripe
	   			// is dark.
	   			if (i % 2 == 1)
	   				mPaint.setARGB(255, 58, 173, 0);
	   			else
	   				mPaint.setARGB(255, 58, 140, 0);
	   			
	   			mRect.left = 0;
	   			mRect.top = 0 + (i * rowheight);
	   			mRect.right = canvas.getWidth();
	   			mRect.bottom = rowheight + (i * rowheight);
	   			
	   			canvas.drawRect(mRect, mPaint);
           }
           
           //Dibujo de las lineas de la caha
           mPaint.setARGB(255, 255, 255, 255);
           mPaint.setStrokeWidth(3);
           mPaint.setStyle(Paint.Style.STROKE);
       
           //Rectangulo externo de la cancha
           canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);
           
           //Areas de las areas de arco
           canvas.drawRect((((canvas.getWidth()/2)+0)-(100*factor)),0,(((canvas.getWidth()/2))+(100*factor)), (rowheight*2), mPaint);//Arriba
           canvas.drawRect((((canvas.getWidth()/2)+0)-(100*factor)),(canvas.getHeight()-(rowheight*2)),(((canvas.getWidth()/2))+(100*factor)), height, mPaint);//Abajo
           
           //Dibujando area de portero
           
           canvas.drawRect((((canvas.getWidth()/2)+0)-(50*factor)),0,(((canvas.getWidth()/2))+(50*factor)), (rowheight), mPaint);//Arriba
           canvas.drawRect((((canvas.getWidth()/2)+0)-(50*factor)),(canvas.getHeight()-(rowheight)),(((canvas.getWidth()/2))+(50*factor)), height, mPaint);//Abajo
          
           //Dibujando los 4 arcos
           mRect.left=-20;
           mRect.top=-20;
           mRect.right=20;
           mRect.bottom=20;
           canvas.drawArc(mRect, 0, 90, true, mPaint); 
           
           mRect.left=canvas.getWidth()-20;
           mRect.top=-20;
           mRect.right=canvas.getWidth()+20;
           mRect.bottom=20;
           canvas.drawArc(mRect, 90, 180, true, mPaint); 
          
           mRect.left=-20;
           mRect.top=canvas.getHeight()-20;
           mRect.right=20;
           mRect.bottom=canvas.getHeight()+20;
           canvas.drawArc(mRect, 270, 90, true, mPaint); 
           
           mRect.left=canvas.getWidth()-20;
           mRect.top=canvas.getHeight()-20;
           mRect.right=canvas.getWidth()+20;
           mRect.bottom=canvas.getHeight()+20;
           canvas.drawArc(mRect, 180, 90, true, mPaint); 
           
          
           //Arcos de las areas (porteros)
     	   mRect.left = (canvas.getWidth()/2) - (40*factor);
     	   mRect.top = (float) (0.5 * rowheight);
     	   mRect.right =(canvas.getWidth()/2) + (40 * factor);
     	   mRect.bottom = (float) (2.5 * rowheight);
     	   canvas.drawArc(mRect, 30, 120, false, mPaint); 
     	  
     	   // Mirror of the top arc: 210° to 330° draws the oval's upper part, above the bottom
     	   // penalty area.
     	   mRect.left = (width/2)-(40*factor);
     	   mRect.top =  height - (float) (2.5 * rowheight);
     	   mRect.right = (width/2)+(40*factor);
     	   mRect.bottom = height - (float) (0.5 * rowheight);
     	   canvas.drawArc(mRect, 210, 120, false, mPaint);
     	   
     	   	//Dibujando Linea
     	  
	   		canvas.drawLine(0, (canvas.getHeight()/2), (dm.widthPixels), (canvas.getHeight()/2), mPaint);
		
	   		//Dibujando circulo
	   		canvas.drawCircle((canvas.getWidth()/2), canvas.getHeight()/2,(80*factor), mPaint);
       }
       
       /**
        * Both setters do nothing, so alpha and colour filter requests have no effect on drawing.
        */
       @Override
       public void setAlpha(int alpha) {
           // do nothing
       }

       @Override
       public void setColorFilter(ColorFilter cf) {
           // do nothing
       }

       @Override
       public int getOpacity() {
           return PixelFormat.OPAQUE;
       }
   }
