/*
 * Runs a single-screen streaming radio player: it looks up the live stream address from a
 * mount-point XML document, plays it through a FlashAACPlayer, and keeps the now-playing title,
 * album art and buy/share links on screen current. Song data arrives two ways: from stream
 * metadata through the player callback while playing, and from a now-playing XML document polled
 * every 10 seconds while stopped. Both paths fill the shared csong and albumArt fields and then
 * hand off to applyUpdate on the main thread. The play/stop button, the phone call listener and
 * the player callbacks share isPlaying, ctrButtonDisabled and waiting to keep the button icon and
 * playback in step.
 */
package apps.VirginRadio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;
import com.flurry.android.FlurryAgent;
import com.spoledge.aacdecoder.FlashAACPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fields here are read and written from several threads: the main thread, the player's callback
 * thread, the Timer thread and AsyncTask background threads. UI work from the other threads is
 * posted through viewHandler or metadataHandler.
 */
public class VirginRadio extends Activity {
	
	AudioManager am;
	HttpURLConnection connection;
	Context ctx;
	PhoneStateListener listener;
	ProgressDialog pdialog;
	TelephonyManager telephonyManager;
	/**
	 * Holds the most recent ControlRadioTask; it is cancelled before a new one starts, so a stale
	 * task's onPostExecute does not also toggle playback.
	 */
	private AsyncTask thread;
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler viewHandler = new Handler();
	/**
	 * Current song shown on screen; a null title is rendered by applyUpdate as a connection error.
	 */
	private song csong = new song();
	/**
	 * Null means no art could be fetched, and applyUpdate then shows the logo instead.
	 */
	private Drawable albumArt = null;
	/**
	 * True only when a ringing or off-hook call stopped playback, so the idle state restarts the
	 * stream only in that case.
	 */
	private boolean waiting = false;
	private TimerTask timerTask = null ;
	/**
	 * A cancelled Timer cannot schedule again, so every place that restarts polling replaces both
	 * timer and timerTask.
	 */
	private Timer timer = new Timer();
	private ImageButton ctrBtn ;
	private ImageButton buyBtn ;
	private ImageButton shareBtn ;
	TextView txt ;
	ProgressDialog bufferDialog = null;
	private PlayerCallback playerCB = null;
	private FlashAACPlayer aacPlayer = null;
	/**
	 * Changed only by the playerStarted and playerStopped callbacks, so it lags behind a requested
	 * start or stop.
	 */
	private boolean isPlaying = false ;
	/**
	 * Cached after the first successful lookup; while it is still null, every play attempt fetches
	 * the mount-point document again.
	 */
	private String streamURL = null;
	DisplayMetrics metrics;
	/**
	 * Set when the play/stop button is clicked and cleared by playerStarted or playerStopped, so
	 * extra clicks are ignored until the player reports back.
	 */
	private boolean ctrButtonDisabled = false;
	/**
	 * Base address for the mount-point document, the now-playing document and album art images;
	 * the radio.url system property can replace it.
	 */
	private final String radioUrl = System.getProperty("radio.url", "http://www.customchannels.net");


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main3);        
        txt = (TextView) findViewById(R.id.textView1);      
        
        // this code lets us adjust the text block in the event the pixel density is "smaller"
        // than the normal DPI #'s we see today
        
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
             
        // Smaller screens get a narrower text block, for example a density of 1.0 gives 246 pixels
        // wide at 16 text size; otherwise 425 pixels at 20.
        if(metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_LOW || metrics.density < 1.5){
        	txt.setWidth(246);
        	txt.setTextSize(16.0f);
        	txt.setHeight(28);
        }
        else
        {
        	txt.setWidth(425);
        	txt.setTextSize(20.0f);
        	txt.setHeight(35);
        }

        // Created on the main thread, so applyUpdate runs on the UI thread even though metadata
        // arrives on the player's thread.
        Handler metadataHandler = new Handler() {
            public void handleMessage(Message msg) {
            	
                applyUpdate();
            }
        };
        
       
        // Create an instance of the PlayerCallback
        // implementation to be used by the aacPlayer instance
        
        playerCB = new PlayerCallback() {

            public void playerStarted(){
            	Log.d("DEBUG","PlayerCallback: playerStarted");
            	isPlaying = true;
            	ctrButtonDisabled = false;
            	
            }

            // The parameter isPlaying shadows the field; the buffering dialog closes only once the
            // player reports audio actually playing.
            public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs){
            	// called periodically as audio buffer is filled
            	if (bufferDialog != null && isPlaying) bufferDialog.dismiss();
            }
            
            public void playerMetadataReceived(HashMap<String,String> meta){

            	
            	// Metadata missing any of the three keys is ignored, leaving the previous song on
            	// screen.
            	if(!(meta.containsKey("artist") && meta.containsKey("title") && meta.containsKey("album"))){
            		return ;
            	}           
            	

            	String artist = meta.get("artist");
            	String title = meta.get("title");
            	String album = meta.get("album");


            	Log.d("DEBUG", "METADATA artist : "+artist) ;
            	Log.d("DEBUG", "METADATA title : "+title) ;
            	Log.d("DEBUG", "METADATA album : "+album);    
            	
        		String artist_enc = URLEncoder.encode(artist);
        		String title_enc = URLEncoder.encode(title);
        		
            	csong.setTitle(title);
             	// An empty album leaves only the artist; artist "A" with album "B" gives "A (B)".
             	if(album.length() > 0)
            		csong.setAlbum(artist+" ("+album+")");
            	else
            		csong.setAlbum(artist);
            	csong.setBuyUrl("http://www.amazon.com/gp/aw/s/ref=is_r_i_4?i=digital-music&k="+artist_enc+"%20-%20"+title_enc);
            	// Spaces in the album name become underscores before encoding, so "Night Life"
            	// requests Night_Life.gif under album_art.
            	csong.setImgUrl(radioUrl + "/album_art/"+URLEncoder.encode(album.replace(' ', '_'))+".gif");
            	// The image download happens here on the callback thread, before the UI message is
            	// sent, so applyUpdate already sees the new art.
            	albumArt = LoadImageFromWebOperations(csong.getImgUrl());
            	csong.setShareUrl("http://twitter.com/intent/tweet?source=webclient&text=I%27m%20Listening%20to%20" + artist_enc+ "%20-%20" + title_enc+ "%20on%20%40vm_live%20-%20http%3A%2F%2Fbit.ly%2Fvmlstream&source=webclient&text=I%27m+Listening+to+"+ artist_enc+ "+" + title_enc+ "+on+%40vm_live+-+http%3A%2F%2Fbit.ly%2Fvmlstream");

            // Sent only after every csong field is set, so the UI never shows a half-updated song.
            Message msg = metadataHandler.obtainMessage();
            metadataHandler.sendMessage(msg);


            }

            public void playerStopped(int perf){
            	Log.d("DEBUG","PlayerCallback : playerStopped");
            	isPlaying = false;
            	ctrButtonDisabled = false;

            }
            
            public void playerException(final Throwable t){
                 
                 Log.d("DEBUG","playerException: "+t.toString());
                 // Only end-of-stream, missing-resource and socket errors trigger a reconnect; any
                 // other exception is just logged.
                 if(t instanceof EOFException || t instanceof FileNotFoundException || t instanceof SocketException){
                	 
                	 viewHandler.post(new Runnable()
            	    		{  
                	 public void run(){
                		 
                		 // A new dialog is shown only when none is visible, so repeated failures
                		 // do not stack dialogs.
                		 if(bufferDialog == null || !bufferDialog.isShowing()){
	                		 bufferDialog = new ProgressDialog(ctx);
	                         bufferDialog.setMessage("Buffering: Please Wait.");
	                         bufferDialog.show();
                		 }
                	 
                	 }
            	    });
                	 

                	
                	 try{ 
                		 Log.d("DEBUG","waiting 500ms");
                		 // Pauses the callback's thread for 500 ms before reconnecting; each
                		 // further failure brings another pause and retry.
                		 Thread.sleep(500);
                		 
                	 } catch(InterruptedException e){
                		 Log.d("DEBUG","playerException: sleeping interrupted");
                	 }
                	 Log.d("DEBUG","attempting to play stream");
                	 // playAudio reuses the cached streamURL, so the reconnect skips the
                	 // mount-point lookup unless it never succeeded.
                	 playAudio(ctx);
                 }
            	}
        };
        
        // Instantiate the player
        aacPlayer = new FlashAACPlayer(playerCB);
        
        (new LaunchRadioTask()).execute(this);
        
        ctrBtn = (ImageButton)findViewById(R.id.ctrBtn);
        buyBtn = (ImageButton)findViewById(R.id.buyBtn);
        shareBtn = (ImageButton)findViewById(R.id.shareBtn);
        ctx = this;

        ctrBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){      		
        		Log.d("DEBUG","onClick");
        		if(!ctrButtonDisabled){
        			ctrButtonDisabled = true;
		        	// Stopping: the player stops, then polling of the now-playing document
		        	// restarts at once and repeats every 10 seconds, since stream metadata no
		        	// longer arrives.
		        	if(isPlaying){
		        		Log.d("DEBUG","onClick: isPlaying is true");
		        		aacPlayer.stop();
		        		ctrBtn.setImageResource(R.drawable.play);
		        		if(timerTask != null)
		        		timerTask.cancel();
		        		if(timer != null)
		        		timer.cancel();
		        		timer = new Timer();
		        		timerTask = new TimerTask(){
							public void run() {
								Log.d("DEBUG","TIMER TASK");
								// Returns true only when the title changed, so the UI is refreshed
								// only for a new song.
								if(updateSongDataFromXML()){
									viewHandler.post(new Runnable()
		                    		{  
		                    	 public void run(){
		                    		 applyUpdate();
		                    		 
		                    	}
		             	    });
								}
								
								
						    } // TimerTask       
						};
						long res = 10000L;
						timer.schedule(timerTask,0,res);
		        	}
		        	else{
		        		// Starting: any earlier task and polling are cancelled, since song data
		        		// now comes from stream metadata.
		        		if(thread != null) thread.cancel(true);
		        		if(pdialog != null) pdialog.dismiss();
		        		if(timer != null) timer.cancel();
		        		if(timerTask != null) timerTask.cancel();
		        		FlurryAgent.onEvent("Started playing");
		        		// Dismissed later by playerPCMFeedBuffer once audio is playing.
		        		bufferDialog = new ProgressDialog(ctx);
		                bufferDialog.setMessage("Buffering: Please Wait.");
		                bufferDialog.show();
		        		// ControlRadioTask resolves the stream address off the main thread and
		        		// starts playback in onPostExecute.
		        		thread = new ControlRadioTask().execute(getApplicationContext());
		        		((ImageButton)findViewById(R.id.ctrBtn)).setImageResource(R.drawable.stop);
		        	}
		        	
		        
        		}
        	}});
        
        
        buyBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// applyUpdate disables this button while the buy URL is null or empty.
        		Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(csong.getBuyUrl()));
        		startActivity(browserIntent);
        	}});
        
        shareBtn.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(csong.getShareUrl()));
            startActivity(i);
        	}});
        
        
        am = (AudioManager)getSystemService(AUDIO_SERVICE); 
        
        // Stop playback while a call is ringing or active, and resume it once the phone is idle again
          telephonyManager =
                 (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
          
          listener = new PhoneStateListener(){
        	  public void onCallStateChanged(int state, 
        	                                 String incomingNumber){
        	     Log.d("DEBUG","PHONE LISTENER....");
        	     switch(state){
        	        // Resumes only if a call interrupted playback; waiting is cleared first so
        	        // later idle events do nothing.
        	        case TelephonyManager.CALL_STATE_IDLE:
        	           try {
        	              if (waiting) {
        	                 waiting = false;	        	                 

        	         		if(thread != null) thread.cancel(true);
        	         		if(pdialog != null) {
        	         			pdialog.dismiss();
        	         		}
        	         		
        	         		bufferDialog = new ProgressDialog(ctx);
        	                bufferDialog.setMessage("Buffering: Please Wait.");
        	                bufferDialog.show();
        	        		// Restarts through the same task and buffering dialog as the play
        	        		// button.
        	        		thread = new ControlRadioTask().execute(getApplicationContext());
        	              }

        	           } catch (Exception ex) {
        	               Log.d("INCOMING CALL LISTENER:", ex.getMessage());
        	           }
        	           break;
        	        case TelephonyManager.CALL_STATE_RINGING:
        	           try {
        	        	  Log.d("DEBUG","CALL_STATE_RINGING");

        	              // Ringing and off-hook share this logic; if ringing stopped the stream,
        	              // the off-hook event finds isPlaying false and leaves waiting true.
        	              if (isPlaying) {
        	                 waiting = true;
        	                 aacPlayer.stop();
        	        		((ImageButton)findViewById(R.id.ctrBtn)).setImageResource(R.drawable.play);
        	              }

        	           } catch (Exception ex) {
        	               Log.d("INCOMING CALL LISTENER:", ex.getMessage());
        	           }
        	           break;
        	        case TelephonyManager.CALL_STATE_OFFHOOK:
        	           try {
        	        	  Log.d("DEBUG","CALL_STATE_OFFHOOK");

        	              if (isPlaying) {
        	                 waiting = true;
        	                 aacPlayer.stop();
        	        		((ImageButton)findViewById(R.id.ctrBtn)).setImageResource(R.drawable.play);
        	              }

        	           } catch (Exception ex) {
        	               Log.d("INCOMING CALL LISTENER:", ex.getMessage());
        	           }
        	           break;
        	     }
        	  }
        	};
        	// Registers the listener so call state changes keep arriving while this activity
        	// exists.
        	telephonyManager.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    /**
     * Must run on the UI thread; it renders whatever csong and albumArt hold at that moment.
     */
    public void  applyUpdate(){
        ImageView img = (ImageView) findViewById(R.id.imgView);
        if(csong.getImgUrl() != "" && csong.getImgUrl() != null){
        	if(albumArt == null){
        		img.setImageResource(R.drawable.logo);
        	}
        	else{
        		// When art is shown the text block shrinks to make room, for example to 225 pixels
        		// wide at 14 on a medium-density screen.
        		img.setImageDrawable(albumArt);  
                if(metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM){
                	txt.setWidth(225);
                	txt.setTextSize(14.0f);
                	txt.setHeight(20);
                }
                else if(metrics.densityDpi == DisplayMetrics.DENSITY_LOW || metrics.density < 1.5){
                		txt.setWidth(190);
                		txt.setTextSize(14.0f);
                		txt.setHeight(20);
                }

                
            
        	}
        	
        }
        else{
        	img.setImageResource(R.drawable.logo);
        }

        // A null title means no song data has loaded yet.
        if(csong.getTitle() == null){
        	txt.setText("Connection Error");
        }
        else{
        	// Shows, for example, "Song - Artist (Album)".
        	txt.setText(csong.getTitle()+" - "+csong.getAlbum());
        }       

		ImageButton buyBtn = (ImageButton)findViewById(R.id.buyBtn);
		// The buy button is enabled and shows its active image only for a non-empty buy URL.
		if(csong.getBuyUrl() != null && !csong.getBuyUrl().equals("")){
			buyBtn.setEnabled(true);
			buyBtn.setImageResource(R.drawable.buy);
		}
		else{
			buyBtn.setEnabled(false);
			buyBtn.setImageResource(R.drawable.buyoff);
		}
		
		txt.requestFocus();
    }
    
    /**
     * Looks up the stream address if it is not cached yet and starts asynchronous playback; any
     * exception is caught and reported with a toast.
     */
    public void playAudio(Context context) {

		try {
			
			if (streamURL == null){
				 streamURL = retrieveStreamURL(context);
			}
			aacPlayer.playAsync(streamURL);
		}
		catch (Exception e) {
			e.printStackTrace();
			toast(context, "There was a problem starting audio player");
		}
    }
    
    // Shown on the main thread, as the player's thread and the tasks' background steps have no looper
    private void toast(final Context context, final String text) {
		// Posting to viewHandler lets the player's thread and background steps show a toast.
		viewHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    public String retrieveStreamURL(Context context){
    	String streamURL = null;
		try {
			
			URL playlist = new URL(
					radioUrl + "/streaming/virgin_mobile/live/vm_mountpoint.xml");
			connection = (HttpURLConnection) playlist.openConnection();
			// A non-200 status is thrown so it takes the same toast-and-null path as a parse
			// failure.
			if (connection.getResponseCode() != 200) {
				throw new Exception();
			}
			InputStream stream = connection.getInputStream();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(stream);
			doc.getDocumentElement().normalize();

			NodeList listOfMounts = doc.getElementsByTagName("mount");
			String mount = listOfMounts.item(0).getTextContent();

			NodeList listOfServers = doc.getElementsByTagName("server");
			Node firstServerNode = listOfServers.item(0);

			Element firstServerElement = (Element) firstServerNode;

			String ip = firstServerElement.getElementsByTagName("ip").item(0)
					.getTextContent();

			NodeList listOfPorts = firstServerElement
					.getElementsByTagName("ports");

			int port = Integer.parseInt(((Element) listOfPorts.item(0))
					.getElementsByTagName("port").item(0).getTextContent());
			Log.d("DEBUG","ip = "+ip);
			Log.d("DEBUG","port = "+Integer.toString(port));
			Log.d("DEBUG","mount = "+mount);
			streamURL = "http://" + ip + ":" + port + "/" + mount;
			
			Log.d("DEBUG","streamURL = "+streamURL);
			stream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			toast(context, "There was a problem retrieving the playlist");
		}
		
		return streamURL;
    }
    
    /**
     * Fetches the now-playing document and picks title, artist and album from property elements by
     * their name attribute, keeping defaults for any that are absent. It returns true only when
     * the title differs from the current one. On failure csong is left as it was, or partly
     * updated.
     */
    private boolean updateSongDataFromXML() 
	{
        boolean isNew = false;
		try
		{
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	         // Coalescing merges CDATA sections into the surrounding text, so getTextContent
	         // returns the whole value.
	         dbf.setCoalescing(true);
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	    	Document doc = db.parse(new InputSource(radioUrl + "/player_pages/nowplaying/vm_live_justpld.xml"));
	    	doc.getDocumentElement().normalize();
	    	NodeList nodeLst = doc.getElementsByTagName("property");
	    	String title = "None Specified";
	    	String album = "N/A";
	    	String artist = "N/A";

	    	for (int i = 0; i < nodeLst.getLength(); i++)
	    	{

	    		Element elm = (Element)nodeLst.item(i);
	    		
	    		if(elm.getAttribute("name").equals("track_album_name")){
	    			
	    			if(elm.getTextContent() != null){
	    				album = elm.getTextContent().trim();
	    			}
	    		}
	    		else if(elm.getAttribute("name").equals("track_artist_name")){
	    			
	    			if(elm.getTextContent() != null){
	    				artist = elm.getTextContent().trim();
	    			}
	    		}
	    		else if(elm.getAttribute("name").equals("cue_title")){
	    			
	    			if(elm.getTextContent() != null){
	    				title = elm.getTextContent().trim();
	    			}
	    		}

	    	}
	    	
    		String artist_enc = URLEncoder.encode(artist);
    		String title_enc = URLEncoder.encode(title);
    		
	    	// An unchanged title returns early, so album art is not downloaded again on every
	    	// 10-second poll.
	    	if(title.equals(csong.getTitle())){
		return false;

	    	}
	    	
	    	// Set before the remaining steps, so an exception after this point still returns true.
	    	isNew = true;
    		if(album.length() > 0)
    			csong.setAlbum(artist+" ("+album+")");
        	else
        		csong.setAlbum(artist);
	    	csong.setTitle(title);
        	csong.setBuyUrl("http://www.amazon.com/gp/aw/s/ref=is_r_i_4?i=digital-music&k="+artist_enc+"%20-%20"+title_enc);
	    	csong.setImgUrl(radioUrl + "/album_art/"+URLEncoder.encode(album.replace(' ', '_'))+".gif");
	    	albumArt = LoadImageFromWebOperations(csong.getImgUrl());
        	csong.setShareUrl("http://twitter.com/intent/tweet?source=webclient&text=I%27m%20Listening%20to%20" + artist_enc+ "%20-%20" + title_enc+ "%20on%20%40vm_live%20-%20http%3A%2F%2Fbit.ly%2Fvmlstream&source=webclient&text=I%27m+Listening+to+"+ artist_enc+ "+" + title_enc+ "+on+%40vm_live+-+http%3A%2F%2Fbit.ly%2Fvmlstream");

	    	
		} catch (Exception e) {
	    	e.printStackTrace();
		}
		return isNew;
	}
    
    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of finishing, so the activity and playback keep
        // running.
        this.moveTaskToBack(true);
    }
    
    /**
     * Any failure returns null, which applyUpdate renders as the logo.
     */
    private Drawable LoadImageFromWebOperations(String url)
    {
    	Drawable d = null;
        try 
        {
            InputStream is = (InputStream) new URL(url).getContent();
            d = Drawable.createFromStream(is, "src name");
            is.close();
        }catch (Exception e) {
            return null;
        }
    	return d;
    }

	private class ControlRadioTask extends AsyncTask<Context, Long, Void> {
    	
        @Override
        protected void onPreExecute() {
        	if(aacPlayer == null) Log.d("DEBUG","ControlRadioTask: onPreExecute : aacPlayer null");
        	
        }

    @Override
        protected Void doInBackground(Context... context) {
    		// Fetches only while no address is cached; the task does no work in the background
    		// otherwise.
    		if(streamURL == null) streamURL = retrieveStreamURL(context[0]);
        	return null;
        }

    @Override
        protected void onProgressUpdate(Long... value) {
    }
    @Override
        protected void onPostExecute(Void result) {

        	Log.d("DEBUG","onPostExecute");
        	// Runs on the main thread and toggles: stops the player if it is already playing,
        	// otherwise switches the icon to stop and starts playback.
        	if(isPlaying)
        	{
        		Log.d("DEBUG","onPostExecute: isPlaying true");
			aacPlayer.stop();
			ctrBtn.setImageResource(R.drawable.play);
        	}
        	else{
        		try {
					((ImageButton) findViewById(R.id.ctrBtn)).setImageResource(R.drawable.stop);
					playAudio(ctx);
				} catch (Exception ex) {
					if (pdialog != null) {
						if (pdialog.isShowing()) {
							pdialog.dismiss();
						}
					}
					Log.d("DEBUG",
							"ControlRadioTask.onPostExecute : "
									+ ex.getMessage());

				}
        	}

			if(pdialog != null) pdialog.dismiss();
			txt.requestFocus();
			thread.cancel(true);
		}

			
		
    }
    
    /**
     * Shows a loading dialog, loads the first song data off the main thread, then renders it and
     * starts polling every 10 seconds. Run once from onCreate.
     */
    private class LaunchRadioTask extends AsyncTask<Context, Long, Void> {
    	
    	/**
    	 * Built when the task is constructed on the main thread in onCreate.
    	 */
    	private ProgressDialog dialog = new ProgressDialog(VirginRadio.this);
    	
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading: Please Wait.");
            dialog.show();
            ctrButtonDisabled = false;
        }

    @Override
        protected Void doInBackground(Context... context) {
        	updateSongDataFromXML();
        	return null;
        }

    @Override
        protected void onProgressUpdate(Long... value) {
    }
    @Override
        protected void onPostExecute(Void result) {

    		if(isPlaying)
    		{
    			ImageButton ctrBtn = ((ImageButton)findViewById(R.id.ctrBtn));
    			ctrBtn.setImageResource(R.drawable.stop);
    		}
    		
    		// Runs whether or not the load succeeded; after a failure the null title shows
    		// "Connection Error".
    		applyUpdate();
    		if(timerTask != null)
    		timerTask.cancel();
    		if(timer != null)
    		timer.cancel();
    		timer = new Timer();
    		timerTask = new TimerTask(){
				public void run() {
					Log.d("DEBUG","TIMER TASK");
					if(updateSongDataFromXML()){
						viewHandler.post(new Runnable()
                		{  
                	     public void run(){
                	    	 applyUpdate();
                    		 

                    	}
             	    });
					}

			    } // TimerTask   	    
			};
			long res = 10000L;
			// The first poll waits 10 seconds, since song data was just loaded.
			timer.schedule(timerTask,res,res);
			if(dialog.isShowing()) dialog.dismiss();
            // Shrinks the text block on medium and low density screens after the first load,
            // whether or not album art arrived.
            if(metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM){
            	txt.setWidth(225);
            	txt.setTextSize(14.0f);
            	txt.setHeight(20);
            }
            else if(metrics.densityDpi == DisplayMetrics.DENSITY_LOW || metrics.density < 1.5){
            		txt.setWidth(190);
            		txt.setTextSize(14.0f);
            		txt.setHeight(20);
            }
			txt.requestFocus();
		}
    }

}
