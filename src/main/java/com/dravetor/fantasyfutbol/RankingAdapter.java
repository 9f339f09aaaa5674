/*
 * Draws ranking rows for a list. getView reuses or inflates a ranking_item row and fills in
 * position, name and points. It picks an up, down or flat arrow from the movement value, loads the
 * avatar by URL, and tints the row green when its usuario matches the username given to the
 * constructor. data holds the caller's list itself, not a copy, so changes the caller makes show
 * after the adapter is notified.
 */
package com.dravetor.fantasyfutbol;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RankingAdapter extends BaseAdapter  {
	
	private Context context;
	public ImageLoader imageLoader;

	private ArrayList<RankingItem> data;
    /**
     * Static, so every instance shares one inflater, and each constructor call replaces it with
     * one from its own context.
     */
    private static LayoutInflater inflater=null;
    
    private String me;
    
	public RankingAdapter(Context context, ArrayList<RankingItem> items, String username) {
		this.context = context;
		
		me = username;
		
		imageLoader=new ImageLoader(this.context);
		data = items;
		
		 inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
 
	@Override
	public int getCount() {
		return data.size();
	}
 
	@Override
	public Object getItem(int position) {		
		return data.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 
		View vi = convertView;
		// Recycled rows keep their old background, so the if/else below sets it on every call.
		if (convertView == null)
            vi = inflater.inflate(R.layout.ranking_item, null);
		
		
		try {
			
			if (data.get(position) != null) {
				RankingItem item = data.get(position);
				
				// Highlight the current user's row
				if (item.getUsuario().equalsIgnoreCase(me)) {
					
					// Alpha 90 out of 255 gives a semi-transparent green over the row.
					vi.setBackgroundColor(Color.argb(90,0,255,0));
					
				}
				else {
					vi.setBackgroundResource(R.drawable.dropshadow);
				}
				
				TextView tvPos = (TextView) vi.findViewById(R.id.tv_pos);
				TextView tvUser = (TextView) vi.findViewById(R.id.tv_user);
				TextView tvPts = (TextView) vi.findViewById(R.id.tv_pts);
				
				ImageView ivMov = (ImageView) vi.findViewById(R.id.iv_mov);
				
				ImageView ivFoto = (ImageView) vi.findViewById(R.id.ivFoto);
		        
		        tvPos.setText( Integer.toString(item.getPosicion()));
		        tvUser.setText(item.getNombre());
		        tvPts.setText(Integer.toString(item.getPuntos())+" puntos");
		        
		        int id = 0;
		        
		        // A positive movement shows movedown and a negative one moveup, so movement 3
		        // shows the down arrow; 0 shows movenada.
		        if (item.getMovimiento() > 0) {
		        	id = vi.getContext().getResources().getIdentifier("drawable/movedown", null, vi.getContext().getPackageName());
		        }
		        
		        if (item.getMovimiento() == 0) {
		        	id = vi.getContext().getResources().getIdentifier("drawable/movenada", null, vi.getContext().getPackageName());
		        	
		        }
		        
		        if (item.getMovimiento() < 0) {
		        	id = vi.getContext().getResources().getIdentifier("drawable/moveup", null, vi.getContext().getPackageName());
		        	
		        }
		        
		        // Exactly one of the three branches above runs, so id holds the looked-up
		        // identifier, which getIdentifier returns as 0 when the name is not found.
		        ivMov.setImageDrawable(vi.getContext().getResources().getDrawable(id));
		        
		        
				// The avatar name becomes the file name under img/avatars/ with a .jpg extension.
				imageLoader.DisplayImage(Utils.BASEURL+"img/avatars/"+item.getAvatar()+".jpg", ivFoto);
			}
		}
		catch (Exception e) {
			
		}
		
		// When an exception is caught above, the row is still returned, with whatever fields were
		// filled before it.
		return vi;
	}
}
