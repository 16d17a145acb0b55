/*
 * A single shared instance starts one background thread per request to fetch explorer data,
 * categories, cities, hotspots and regions, and reports each result through an LResultListener.
 * Each request method builds a CmdThread subclass, starts it and returns at once. The thread gets
 * the agent from ActivityUtil.getAgent with the stored context, usually sends the authorization
 * from PrefUtil, parses the JSON reply and calls the listener from that worker thread. init must
 * supply the Context before any request runs, because every fetch thread reads it. Categories are
 * cached after the first success, and callers that ask while a fetch is running share that one
 * thread.
 */
package com.taldenix.android.nativeapp.commons;

import android.content.Context;

import com.taldenix.android.explorer.data.FirstResponseItem;
import com.taldenix.android.nativeapp.model.Category;
import com.taldenix.android.nativeapp.model.Position;
import com.taldenix.android.nativeapp.model.Region;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExplorerFunctionSet {
    /**
     * Static so that the nested fetch classes and the default LResultListener.onError can log
     * through it.
     */
    private static final Logger logger = Logger.getInstance(ExplorerFunctionSet.class);
    private static ExplorerFunctionSet defInst;
    
    /**
     * Creates the instance on first call, so the caches, position, context and thread fields are
     * shared by every caller.
     */
    public static ExplorerFunctionSet getInst() {
        if(defInst == null)
            defInst = new ExplorerFunctionSet();
        return defInst;
    }
    
    private ExplorerFunctionSet () {
    }
    
    /**
     * Set through setPosition and read by getUserCityID to choose the city id.
     */
    Position currentPosition;
    Context context;
    /**
     * Stays null until FetchCategories succeeds; once set, requestFetchingCategories answers from
     * it with no request.
     */
    ArrayList<Category> categories;
    /**
     * Written by FetchHotCities after its listener has received the same list.
     */
    List<Region.City> hotCities;
    /**
     * Written by FetchCurrentCitySpots after its listener has received the same list.
     */
    ArrayList<Region.City> currentCitySpots;
    /**
     * Each of these fields holds the most recently started thread of its kind; only categoryThread
     * is checked to see whether it is still alive.
     */
    FetchingExplorer fetchingThread;
    FetchCategories categoryThread;
    FetchHotCities hotCitiesThread;
    FetchCurrentCitySpots currentCitySpotThread;
    FetchAllRegions allRegionsThread;
    
    /**
     * The stored context is used by every fetch thread for the agent and the authorization, and by
     * getUserCityID for its fallback.
     */
    public void init(Context inContext) {
        this.context = inContext;
    }
    
    /**
     * Each request method in this class returns Normal on every path.
     */
    public static enum Result {
        Normal , Queuing , Blocked
    };
    
    /**
     * Only onGetResult must be implemented. Callbacks arrive on the fetch thread, except for a
     * cached category hit, which arrives on the caller's thread.
     */
    public static abstract class LResultListener<T> {
        public abstract void onGetResult(T result);
        public void onStart() {
        };
        /**
         * The default logs the error and then calls onEnd, so an override that skips super drops
         * that onEnd.
         */
        public void onError(Exception e) {
            e.printStackTrace();
            logger.e(e.toString());
            
            this.onEnd();
        };
        public void onInterrupted() {
            
        }
        public void onEnd() {
        }
    }

    /**
     * LinkedBlockingQueue keeps the threads in FIFO order and allows adding and removing from
     * different threads.
     */
    public static class CmdChain {
        Queue<CmdThread<?>> chain = new LinkedBlockingQueue<CmdThread<?>>();
    }

    /**
     * The type parameter names the result type of the matching listener; each fetch class supplies
     * its own run.
     */
    public static abstract class CmdThread <ResultType> extends Thread{

        @Override
        public abstract void run();
        public void preRun() {}
        public void postRun() {}
    }

    interface CmdChainListener {
    }

    /**
     * Each call starts a new thread and replaces the reference in fetchingThread; an earlier
     * thread keeps running and still reports to its own listener.
     */
    public Result requestFetchingExplorer(Scope scope, int page, LResultListener<FirstResponseItem> listener) {
        this.fetchingThread = new FetchingExplorer(scope, page, listener);
        this.fetchingThread.start();
        return Result.Normal;
    }
         /**
          * There are three paths: a cached list is delivered at once with no onStart or onEnd; a
          * live thread gets the listener appended; otherwise a new thread starts. For example, if
          * A asks and then B asks before the reply, both receive the same list and then onEnd.
          */
         public Result requestFetchingCategories(LResultListener<ArrayList<Category>> listener) {
            if(this.categories != null) {
                listener.onGetResult(this.categories);
                return Result.Normal;
            }
            else if (this.categoryThread!=null &&  this.categoryThread.isAlive()) {
                // join the request already in flight
                this.categoryThread.addListener(listener);
                return Result.Normal;
            } else {
                this.categoryThread = new FetchCategories(listener);
                this.categoryThread.start();
                return Result.Normal;
            }
        }
        
        /**
         * The hotCities field is not consulted, so every call sends a new request.
         */
        public Result requestHotCities(LResultListener<ArrayList<Region.City>> listener) {
            this.hotCitiesThread = new FetchHotCities(listener);
            this.hotCitiesThread.start();
            return Result.Normal;
        }
        
        /**
         * The city id is read through getUserCityID when the thread runs, not when this method is
         * called.
         */
        public Result requestFetchingCurrentCitySpots(LResultListener<ArrayList<Region.City>> listener) {
            this.currentCitySpotThread = new FetchCurrentCitySpots(listener);
            this.currentCitySpotThread.start();
            return Result.Normal;
        }
        
        public Result requestAllRegions(LResultListener<ArrayList<Region>> listener) {
            this.allRegionsThread = new FetchAllRegions(listener);
            this.allRegionsThread.start();
            return Result.Normal;
        }
        
        /**
         * Returns admin2 of the current position when a position with a non-null admin2 is set,
         * after logging its admin fields; otherwise returns the city stored in preferences.
         */
        public String getUserCityID() {
            if( this.currentPosition!=null  && this.currentPosition.getAdmin2() != null) {
                logger.d( "admin1 : " + this.currentPosition.getAdmin1());
                logger.d( "admin2 : " + this.currentPosition.getAdmin2());
                logger.d( "country : " + this.currentPosition.getCountry());
                return this.currentPosition.getAdmin2();
            }
            else {
                return PrefUtil.getUserCity(context);
            }
        }
        
        public void setPosition(Position pos) {
            this.currentPosition = pos;
        }
        
        /**
         * Calls no onStart. Success gives onGetResult then onEnd. A failed request gives onError
         * and an early return. A parse failure gives onError and then onEnd.
         */
        private class FetchingExplorer extends CmdThread<FirstResponseItem> {
            LResultListener<FirstResponseItem> listener;
            Scope scope;
            int page;
            
            private FetchingExplorer(Scope inScope , int inPage, LResultListener<FirstResponseItem>inListener) {
                this.listener = inListener;
                this.scope = inScope;
                this.page = inPage;
            }
            @Override
            public void run() {
                APIAgent agent = ActivityUtil.getAgent(context);
                try {
                     String ret;
                     try {
                         // The inner try separates request failures, which return early, from JSON
                         // failures, which the outer catch handles before onEnd.
                         ret = agent.doLocationExplore(PrefUtil.getAuthorization(context), scope , page);
                     } catch (Exception e) {
                         e.printStackTrace();
                         this.getListener().onError(e);
                         return; 
                     }
                     // FirstResponseItem is built from the whole reply object; a malformed reply
                     // throws JSONException here.
                     FirstResponseItem item = new FirstResponseItem(new JSONObject(ret));
                     this.getListener().onGetResult(item);
                } catch (JSONException e) {
                    this.getListener().onError(e);
                    e.printStackTrace();
                }
                this.getListener().onEnd();
            }
            public LResultListener<FirstResponseItem> getListener() {
                return listener;
            }
        }

        /**
         * Calls onStart, then runs the request and the parse in one try. Any exception is passed
         * to onError before returning, and onEnd is not called on either path.
         */
        private class FetchHotCities extends CmdThread<ArrayList<Region.City>> {
            LResultListener<ArrayList<Region.City>> listener;

            FetchHotCities(LResultListener<ArrayList<Region.City>> inListener) {
                this.listener = inListener;
            }

            public LResultListener<ArrayList<Region.City>> getListener() {
                return listener;
            }

            public void run() {
                this.getListener().onStart();
                APIAgent agent = ActivityUtil.getAgent(context);
                ArrayList<Region.City> ret;
                try {
                    String jsonString = agent.doHotCities(PrefUtil.getAuthorization(context));
                    ret = JsonUtil.toHotCities(jsonString);
                } catch (Exception e) {
                    this.getListener().onError(e);
                    return;
                }
                this.getListener().onGetResult(ret);
                // The field is assigned only after the listener returns and only on success.
                hotCities = ret;
            }
                
        }
        
        /**
         * Parses a reply of the form {"items":[{"id","name"}]} into City objects for the user's
         * city.
         */
        private class FetchCurrentCitySpots extends CmdThread<ArrayList<Region.City>> {
            LResultListener<ArrayList<Region.City>> listener;

            FetchCurrentCitySpots(LResultListener<ArrayList<Region.City>> inListener) {
                this.listener = inListener;
            }

            public LResultListener<ArrayList<Region.City>> getListener() {
                return listener;
            }

            public void run() {
                this.getListener().onStart();
                APIAgent agent = ActivityUtil.getAgent(context);
                // Starts empty, so an empty items array delivers an empty list. Any missing key
                // throws, and the partly built list goes only to the field, never to the listener.
                ArrayList<Region.City> ret = new ArrayList<Region.City>();
                try {
                    String jsonString = agent.doHotSpots(PrefUtil.getAuthorization(context), getUserCityID());
                    JSONArray spotsArr = (new JSONObject(jsonString))
                            .getJSONArray("items");
                    for (int counter = 0; counter < spotsArr.length(); counter++) {
                        JSONObject spotObj = spotsArr.getJSONObject(counter);
                        Region.City spot = new Region.City();
                        spot.setId(spotObj.getString("id"));
                        spot.setName(spotObj.getString("name"));
                        ret.add(spot);
                    }
                } catch (Exception e) {
                    // This catches request, JSON and getUserCityID failures alike.
                    this.getListener().onError(e);
                    return;
                }
                this.getListener().onGetResult(ret);
                currentCitySpots = ret;
            }
        }
        
        /**
         * Both paths call onEnd explicitly after onError or after onGetResult.
         */
        private class FetchAllRegions extends CmdThread<ArrayList<Region>> {
            LResultListener<ArrayList<Region>> listener;

            FetchAllRegions(LResultListener<ArrayList<Region>> inListener) {
                this.listener = inListener;
            }

            public LResultListener<ArrayList<Region>> getListener() {
                return listener;
            }

            public void run() {
                this.getListener().onStart();
                APIAgent agent = ActivityUtil.getAgent(context);
                ArrayList<Region> ret;
                try {
                    // This request takes no authorization, unlike the other fetches.
                    String jsonString = agent.doLbsCityList();
                    ret = JsonUtil.toRegionList(jsonString);
                } catch (Exception e) {
                    this.getListener().onError(e);
                    this.getListener().onEnd();
                    e.printStackTrace();
                    return;
                }
                this.getListener().onGetResult(ret);
                this.getListener().onEnd();
            }
        }
        
        /**
         * Holds several listeners so that concurrent category requests share one network call.
         */
        private class FetchCategories extends CmdThread<ArrayList<Category>> {
             /**
              * Listeners appended by addListener while the thread runs are included in the loops
              * that follow.
              */
             List<LResultListener<ArrayList<Category>>> listener = 
                     new ArrayList<LResultListener<ArrayList<Category>>>();
            FetchCategories(LResultListener<ArrayList<Category>> inListener) {
                this.listener.add(inListener);
            }
            @Override
            public void run() {
                APIAgent agent = ActivityUtil.getAgent(context);
                try {
                     String ret;
                     try {
                         // On a request failure every listener gets onError and the thread returns
                         // with no onEnd.
                         ret = agent.doCategoriesExploreUpdate(PrefUtil.getAuthorization(context));
                     } catch (Exception e) {
                         e.printStackTrace();
                         for (LResultListener<ArrayList<Category>> l : this.getListener()){
                             l.onError(e);
                         }
                         return; 
                     }
                     JSONObject json = new JSONObject(ret);
                     JSONArray array = json.getJSONArray("items");
                     // The items array is turned back into a string because
                     // JsonUtil.toCategoryList parses text.
                     ArrayList<Category> item = JsonUtil.toCategoryList(array.toString());
                     // The cache is stored before any listener is told, so a listener that asks
                     // again inside onGetResult is answered from the cache.
                     categories = item;
                     for (LResultListener<ArrayList<Category>> l : this.getListener()){
                         l.onGetResult(item);
                     }
                } catch (JSONException e) {
                    for (LResultListener<ArrayList<Category>> l : this.getListener()){
                        l.onError(e);
                    }
                    e.printStackTrace();
                }
                // This is reached on success and after a JSON failure, so each listener sees onEnd
                // on those paths.
                for (LResultListener<ArrayList<Category>> l : this.getListener()){
                    l.onEnd();
                }
            }
            public List<LResultListener<ArrayList<Category>>> getListener() {
                return listener;
            }
            public void addListener(LResultListener<ArrayList<Category>> inListener) {
                ExplorerFunctionSet.logger.e("added listener!");
                this.listener.add(inListener);
            }
        }
    
        /**
         * The thread is not kept in any field, so an earlier one is never checked or joined.
         */
        public Result requestHotCitiesWithHotspot(LResultListener<ArrayList<Region>> lResultListener) {
            new FetchHotCitiesAndSpots(lResultListener).start();
            return Result.Normal;
        }
        
        public Result requestRegion(
                LResultListener<Region> lResultListener, String id) {
            // The thread is not kept in any field; id is passed as the city to the hotspot
            // request.
            new FetchRegion(lResultListener, id).start();
            return Result.Normal;
        }
        
        /**
         * Every path calls onStart, then either onGetResult or onError, and then onEnd.
         */
        private class FetchRegion extends CmdThread<Region> {
            LResultListener<Region> listener;
            String city;
            
            
            FetchRegion(LResultListener<Region> inListener, String inCity){
                this.listener = inListener;
                this.city = inCity;
            }
            @Override
            public void run() {
                this.listener.onStart();
                APIAgent agent = ActivityUtil.getAgent(context);
                // A JSONException is printed and then reported like any other failure, through
                // onError and onEnd.
                try {
                    String str = agent.doHotSpots(PrefUtil.getAuthorization(context), this.city);
                    // JsonUtil.toRegion turns the hotspot reply for this city into a single
                    // Region.
                    Region ret = JsonUtil.toRegion(str);
                    
                    this.listener.onGetResult(ret);
                    this.listener.onEnd();
                } catch(JSONException e) {
                    e.printStackTrace();
                    this.listener.onError(e);
                    this.listener.onEnd();
                } catch (Exception e) {
                    // Exceptions other than JSONException go to onError without a printed stack
                    // trace.
                    this.listener.onError(e);
                    this.listener.onEnd();
                } 
            }
            
        }
        /**
         * Makes two calls: it fetches the hot cities, then sends one multiapi request for all of
         * their hotspots, and builds a Region per city with its spots as sub-entries.
         */
        private class FetchHotCitiesAndSpots extends CmdThread<ArrayList<Region>> {
            LResultListener<ArrayList<Region>> listener;

            FetchHotCitiesAndSpots(LResultListener<ArrayList<Region>> inListener) {
                this.listener = inListener;
            }

            public LResultListener<ArrayList<Region>> getListener() {
                return listener;
            }

            public void run() {
                this.getListener().onStart();
                APIAgent agent = ActivityUtil.getAgent(context);
                ArrayList<Region> ret = new ArrayList<Region>();
                try {
                    String hotCitiesJSON = agent.doHotCities(PrefUtil.getAuthorization(context));
                    ArrayList<Region.City> citiesList = JsonUtil.toHotCities(hotCitiesJSON);
                    String apiResult = agent.doMultiapi(
                            PrefUtil.getAuthorization(context)
                            , JsonUtil.hotspotsJsonString(citiesList));
                    Region city;
                    // Entry i is paired with citiesList entry i; for example, with cities [A, B]
                    // the items of result 0 become A's spots. A result array longer than
                    // citiesList throws IndexOutOfBoundsException, which goes to onError.
                    JSONArray resultArray = JsonUtil.toMultiapiResultJsonArray(apiResult);
                    JSONObject jObject;
                    JSONArray spotsArr;
                    Region.City hotSpot;
                    // results come back in the same order as citiesList
                    for (int i = 0; i < resultArray.length(); i++) {
                         jObject = resultArray.getJSONObject(i);
                         spotsArr = jObject.getJSONArray("items");
                         city = new Region();
                         city.setId(citiesList.get(i).getId());
                         city.setName(citiesList.get(i).getName());
                         ArrayList<Region.City> hotSpotList = new ArrayList<Region.City>();
                         for (int j = 0; j < spotsArr.length(); j++) {
                             hotSpot = new Region.City();
                             JSONObject spotJSON = spotsArr.getJSONObject(j);
                             hotSpot.setId(spotJSON.getString("id"));
                             hotSpot.setName(spotJSON.getString("name"));
                             hotSpotList.add(hotSpot);
                         }
                         city.setCities(hotSpotList);
                         ret.add(city);
                     }
                } catch (Exception e) {
                    // Any failure discards the partial list. This thread calls onEnd on neither
                    // path.
                    this.getListener().onError(e);
                    return;
                }
                this.getListener().onGetResult(ret);
            }
        }
}
