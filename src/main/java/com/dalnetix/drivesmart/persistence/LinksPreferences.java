/*
 * Stores a list of AxaLink records in the private "LinkPreferences" preferences file and reads
 * them back. Each link becomes one ';'-joined string under the keys "item0", "item1" and so on.
 * getAxaLinksFromPreferences splits each string again to rebuild the link. Both the static reader
 * and the writer use the static preferences and editor that the first getInstance call creates, so
 * getInstance must run before either of them.
 */
package com.dalnetix.drivesmart.persistence;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dalnetix.drivesmart.model.AxaLink;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinksPreferences {

	private static LinksPreferences instance;
	private static SharedPreferences linksPreferences;
	private static Context context;
	private static SharedPreferences.Editor editor;
	
	public static final String KEY_FIRST_CONNECTION = "first_connection";

	private LinksPreferences() {		
		linksPreferences = context.getSharedPreferences("LinkPreferences", Context.MODE_PRIVATE);	
		editor = linksPreferences.edit();	
	}

	/**
	 * Every call overwrites the stored context, but only the first call builds the instance and
	 * opens the preferences file, so later contexts do not change which file or editor is used.
	 */
	public static LinksPreferences getInstance(Context _context) {
		context = _context;
		if (instance == null) {
			instance = new LinksPreferences();
		}
		return instance;
	}
	
	/**
	 * Each stored value is cast to a string set, and its first string is split with limit -1 so
	 * that empty fields keep their positions. Fields 0 to 4 are the image URL, name, bundle id,
	 * type ordinal and iOS id; for example "a;b;c;1;d;" gives type values()[1]. Links come back in
	 * the order of the getAll map. Any exception ends parsing, and the links read so far are
	 * returned.
	 */
	public static List<AxaLink> getAxaLinksFromPreferences(){
		List<AxaLink> links = new ArrayList<AxaLink>();
		try {
			Map<String, ?> keys = linksPreferences.getAll();
			if(keys.size() > 0){
			    for(Map.Entry<String, ?> entry : keys.entrySet()){
			    	@SuppressWarnings("unchecked")
					Set<String> hash_links = (Set<String>) entry.getValue();
			    	String[] link_values = hash_links.iterator().next().split(";", -1);
			    	AxaLink link = new AxaLink(link_values[0], link_values[1], link_values[2], AxaLink.AxaLinkTypes.values()[Integer.parseInt(link_values[3])], link_values[4]);
			    	links.add(link);
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return links;
	}
		
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void insertItemInPreferences(List<AxaLink> _links){
		try {
			// Old item keys are removed first so that a shorter new list leaves no stale items
			// behind; the removals wait in the shared editor until a commit.
			for (String key : linksPreferences.getAll().keySet()) {
				if (key.startsWith("item")) {
					editor.remove(key);
				}
			}
			for (int i = 0; i < _links.size(); i++) {
				AxaLink link = _links.get(i);
				// The trailing ';' gives an empty last token after the five fields, which the
				// reader ignores.
				String values = link.getImageURL()+";"+link.getName()+";"+link.getBundleId()+";"+link.getType().ordinal()+";"+link.getIosId2()+";";
				
				// putStringSet exists only from API 11, so older devices store the plain string.
				if(Build.VERSION.SDK_INT < 11){
					editor.putString("item"+i,values);
				}else{
					Set<String> set = new HashSet<String>();
					set.add(values);
					editor.putStringSet("item"+i, set).commit();
				}
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
