/*
 * Builds the request-parameter map that describes a search scope. Factory methods pick a master
 * filter and a friend suffix, then fill paraMap through putMap. getAPIFormMap joins them into a
 * comma-separated "scope" entry in that same map, for example "nearby,friend,category", and
 * returns the map. A scope made from a server-supplied map skips that step and returns the map as
 * given. toString, transformToMapScope and isCityScope all go through getAPIFormMap, so they can
 * add or overwrite the "scope" key.
 */
package com.taldenix.android.nativeapp.commons;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable, so paraMap, both enums and the flag travel with the object. Scopes made by the
 * factories have both filters set; server-built scopes leave both null.
 */
public class Scope implements Serializable {
	private static final long serialVersionUID = -3966722582958061956L;

	/**
	 * The string value becomes the first segment of the "scope" parameter.
	 */
	enum MasterFilter {
		NEARBY("nearby"), CITY("city") ,HOTSPOT("hotspot") , VENUE("venuelist") , CATEGORY("category") , MAP("map") ;

		String stringValue;

		MasterFilter(String value) {
			stringValue = value;
		}
		
		protected String getStringVaule(){
			return stringValue ;
		}
	}

	/**
	 * NONE carries null, so it adds nothing to the scope string; FRIEND adds ",friend".
	 */
	public enum AdditionalFilter {
		NONE(null), FRIEND("friend");

		String stringValue;

		AdditionalFilter(String value) {
			stringValue = value;
		}
		
		protected String getStringValue(){
			return stringValue == null ? "" :  "," + stringValue ;
		}
	}

	/**
	 * Null for server-built scopes; getAPIFormMap never reads it for them because
	 * isServerProcessedMap is true.
	 */
	MasterFilter masterFilter;
	AdditionalFilter suffixFilter;
	/**
	 * Holds every request parameter as a string; the server constructor replaces this initial map
	 * with the caller's map.
	 */
	HashMap<String, String> paraMap =new HashMap<String, String>();
	/**
	 * True only for scopes made by the public constructor, which makes getAPIFormMap return
	 * paraMap without building "scope".
	 */
	boolean isServerProcessedMap = false;

	private Scope(MasterFilter master, AdditionalFilter suffix) {
		this.masterFilter = master;
		this.suffixFilter = suffix;
	}

	/**
	 * Keeps the caller's map reference, so later puts, such as replaceLationIfPossible, change
	 * that same map.
	 */
	public Scope(HashMap<String, String> serverDestinatedParam) {
		this.isServerProcessedMap = true;
		this.paraMap = serverDestinatedParam;
	}
	

	/**
	 * Only overwrites "lat" or "lon" keys that already exist and never adds them. A zero in either
	 * coordinate counts as no fix, so lat=31.2, lon=0.0 returns false and leaves the map
	 * untouched. Returns true if at least one key was replaced.
	 */
	public boolean replaceLationIfPossible(double lat , double lon){
		if(lat != 0.0 && lon != 0.0){
			boolean result = false;
			if(paraMap.containsKey("lat")){
				paraMap.put("lat", String.valueOf(lat));
				result = true;
			}
			if(paraMap.containsKey("lon")){
				paraMap.put("lon", String.valueOf(lon));
				result = true;
			}
			return  result;
		}else {
			return false;
		}
	}

	/**
	 * Each param should be matched by next one. String is for key , others are for
	 * value.For example , if you want to put the cooridinate info into map then
	 * you can call the putMap("lat" , 23.5 , "lon" , 32.3)
	 * <b><em>Warning : pairs with a null value are skipped; an odd number of
	 * params puts nothing, and a non-String key stops processing.</em></b> */
	private void putMap(Object... obj) {
		// An odd count puts nothing, even for pairs that come before the unmatched item.
		if (obj.length % 2 != 0) {
			return;
		}

		boolean isKey = true;
		String currentKey = null;

		for (Object param : obj) {
			if (isKey) {
				if (param instanceof String) {
					currentKey = (String) param;
				} else {
					return;
				}
			} else {
				// A null value drops its pair: resetting isKey and skipping the toggle below keeps
				// the key/value alternation in step.
				if (param == null) {
					isKey = true;
					continue;
				}
				String currentValue = null;
				if (param instanceof String) {
					currentValue = (String) param;
				}else{
					// Numbers become their String.valueOf form, e.g. 500 -> "500", 23.5 -> "23.5".
					currentValue = String.valueOf(param);
				}
				paraMap.put(currentKey, currentValue);
			}
			if (isKey) {
				isKey = false;
			} else {
				isKey = true;
			}
		}
	}

	/**
	 * Stores lat, lon and dist as strings under those three keys.
	 */
	public static Scope createNearbyScope(AdditionalFilter suffix, double lat, double lon, int dist) {
		Scope ret = new Scope(MasterFilter.NEARBY, suffix);
		ret.putMap("lat", lat, "lon", lon, "dist", dist);
		return ret;
	}

	public static Scope createCityScope(AdditionalFilter suffix, String cityName) {
		Scope ret = new Scope(MasterFilter.CITY, suffix);
		// A null cityName leaves no "city" key, because putMap skips null values.
		ret.putMap("city", cityName);
		return ret;
	}

	public static Scope createHotspotScope(AdditionalFilter suffix, String hotspot) {
		Scope ret = new Scope(MasterFilter.HOTSPOT, suffix);
		ret.putMap("hotspot_id", hotspot);
		return ret;
	}

	public static Scope createCategoryScope(AdditionalFilter suffix, String cateID) {
		Scope ret = new Scope(MasterFilter.CATEGORY, suffix);
		ret.putMap("category_id", cateID);
		return ret;
	}

	public static Scope createMapScope(AdditionalFilter suffix, double lat, double lon, int dist) {
		Scope ret = new Scope(MasterFilter.MAP, suffix);
		ret.putMap("lat", lat, "lon", lon, "dist", dist);
		return ret;
	}

	public static Scope createDefaultScope(double lat, double lon) {
		// Default nearby scope with dist 500 and no friend suffix.
		return createNearbyScope(AdditionalFilter.NONE, lat, lon, 500);
	}

	public static Scope createDefaultScopeWithFriendOnly(double lat, double lon) {
		return createNearbyScope(AdditionalFilter.FRIEND, lat, lon, 500);
	}
	

	public static Scope createScope(HashMap<String, String> serverDestinatedParam) {
		return new Scope(serverDestinatedParam);
	}

	/**
	 * Rebuilds "scope" on every call for factory-built scopes and overwrites any earlier value.
	 * Example: NEARBY + FRIEND with a non-null category_id gives "nearby,friend,category". The
	 * live paraMap is returned, so callers' puts change this scope.
	 */
	public Map<String, String> getAPIFormMap() {
		if (!isServerProcessedMap) {
			String intermediateValue = masterFilter.getStringVaule();
			intermediateValue += suffixFilter.getStringValue();
			if (paraMap.containsKey("category_id") && paraMap.get("category_id") != null) {
				intermediateValue += ",category";
			}
			paraMap.put("scope", intermediateValue);
		}

		return paraMap;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// This local shadows the field; the call also writes "scope" into the field's map as a
		// side effect.
		Map<String, String> paraMap = getAPIFormMap() ;
		for(Map.Entry<String, String> entry:paraMap.entrySet()){
			builder.append(entry.getKey());
			builder.append(" = ");
			builder.append(entry.getValue());
			// The separator follows every entry, including the last; entry order follows HashMap
			// iteration.
			builder.append("///");
		}
		return builder.toString();
	}
		
	public String getCategoryID(){
		return paraMap.get("category_id") ;
	}
	
	/**
	 * Requires a "scope" entry, or replaceAll is called on null. Every "nearby" substring becomes
	 * "map", e.g. "nearby,friend" -> "map,friend".
	 */
	public void transformToMapScope(){
		String originalScope =  getAPIFormMap().get("scope");
		originalScope = originalScope.replaceAll("nearby", "map");
		getAPIFormMap().put("scope", originalScope);
	}
	
	/**
	 * Builds "scope" first when it is missing. The test is a substring match, so "city,friend" is
	 * true. A server map without "scope" stays without it, and contains is then called on null.
	 */
	public boolean isCityScope() {
		if (paraMap.get("scope") == null) {
			getAPIFormMap();
		}

		return paraMap.get("scope").contains(MasterFilter.CITY.getStringVaule());
	}

	public boolean isFriendOnly() {
		// Server-built scopes have a null suffix, so this is false for them.
		return  suffixFilter == AdditionalFilter.FRIEND;
	}

	/**
	 * Warning : if we add new filter such as our own from us in to scope , this
	 * method may not return a right result.
	 * 
	 * @param distAndCity
	 *            : A scope only used for origin , distance , city filter inside
	 * @param category
	 *            : A scope only represent a category-kind scope
	 * @param friendOnly
	 *            : whether the result is restricted to friends
	 */
	public static Scope combineScope(Scope distAndCity, Scope category, boolean friendOnly) {
		// Only distAndCity is required; category may be null.
		if (distAndCity == null) {
			throw new RuntimeException("Scope is all null!");
		}

		// The suffix comes only from friendOnly; the suffixes of both input scopes are ignored.
		Scope scopeResult = new Scope(distAndCity.masterFilter, friendOnly ? AdditionalFilter.FRIEND : AdditionalFilter.NONE);
		// The copy keeps later puts from touching distAndCity. It may carry a stale "scope" entry,
		// which getAPIFormMap overwrites for this factory-built result.
		scopeResult.paraMap = new HashMap<String, String>(distAndCity.paraMap);
		// A null or empty category id leaves whatever category_id distAndCity already had.
		if (category != null && !TextUtils.isEmpty(category.getCategoryID())) {
			scopeResult.paraMap.put("category_id", category.getCategoryID());
		}
		return scopeResult;
	}
}
