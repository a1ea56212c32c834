/*
 * Builds the list rows for each image, audio, video or untyped part of each inbox MMS, grouping
 * them under a sender header per conversation thread. refreshList first maps each thread id to a
 * LIKE pattern for its number, then reads the inbox and its parts into MMSItem entries whose
 * position equals their list index. getView fills recycled rows and, for images with no cached
 * bitmap, queues the item for a background loader thread. That thread decodes a thumbnail, stores
 * it in the item and sends the position to a Handler, which puts the bitmap on the row. The
 * Handler binds to the constructing thread, so the constructor needs a thread with a Looper, and
 * stop ends the loader.
 */
package com.ralririx.android.mmsextract;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MMSAdapter extends BaseAdapter {
	/**
	 * Formats the row date as year-month-day. It is shared by getView calls, which the ListView
	 * makes on the UI thread.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private LayoutInflater inflater;
    private ArrayList<MMSItem> items;

    private Context context;
    private ContentResolver contentResolver;
    /**
     * Maps each conversation thread id to the LIKE pattern built in refreshList, or to an empty
     * string when the thread has no address. getView looks senders up here.
     */
    private Hashtable<Long, String> threadIdToAddress;

    private Settings settings;

    /**
     * Icons decoded once per adapter and shared by every row that shows them.
     */
    private Bitmap unknown;
    private Bitmap audio;
    private Bitmap video;
    private Bitmap image;

    public MMSAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentResolver = context.getContentResolver();
        threadIdToAddress = new Hashtable<Long, String>();
        settings = new Settings(context);

        // Created here, so it handles messages on the Looper of the thread that builds the
        // adapter. The loader thread sends to it so that only this thread touches the row views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // arg1 carries the item's position, which is also its index in items.
                int position = msg.arg1;
                // The tag is the holder from the item's most recent getView call. The bitmap goes
                // to that row's ImageView only while the row still shows this item, and a cleared
                // or undecodable bitmap leaves the placeholder.
                MMSItem item = items.get(position);
                MMSTag tag = (MMSTag) item.getTag();
                Bitmap bitmap = item.getBitmap();

                if (bitmap != null && tag.image.getTag() == item) {
                    tag.image.setImageBitmap(bitmap);
                }
            }
        };

        // Bounded to 32 waiting items between getView and the loader thread.
        loadQueue = new ArrayBlockingQueue<MMSItem>(32);
        // Start the new image loading thread. It runs until stop interrupts it.
        loader = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // take blocks until getView queues an item. The InterruptedException
                        // caught at the bottom leaves the whole loop, ending the thread.
                        MMSItem item = loadQueue.take();
                        if (item == null) {
                            return;
                        }

                        try {
                            Uri uri = item.getUri();
                            // The item holds the decoded thumbnail only softly, so it may be gone
                            // again before the handler reads it.
                            item.setBitmap(loadScaledBitmap(uri, -1, -1));

                            // Only the position travels in the message. The handler reads the
                            // bitmap back from the item and skips the row if the bitmap has
                            // already been cleared.
                            Message message = new Message();
                            message.arg1 = item.getPosition();
                            handler.sendMessage(message);

                        } catch (IOException e) {
                            // A part that cannot be opened is logged and skipped. No message is
                            // sent, so its row keeps the placeholder, and the loop goes on.
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }        
        };
        loader.start();

        Resources res = context.getResources();
        unknown = BitmapFactory.decodeResource(res, R.drawable.unknowntype);
        audio = BitmapFactory.decodeResource(res, R.drawable.audiotype);
        video = BitmapFactory.decodeResource(res, R.drawable.videotype);

        // Placeholder shown until the real image has been loaded
        image = unknown;

        Log.d("SaveMMS", "Refreshing List");
        refreshList();
        // The context must be an Activity, since it is cast here to set the title with the
        // attachment count.
        Activity activity = (Activity) context;
        activity.setTitle("Save MMS - " + items.size() + " attachments.");
        Log.d("SaveMMS", "Refreshing List Done.");
    }

    public void refreshList() {
        items = new ArrayList<MMSItem>();

        try {
            // Reads each conversation's thread id and address, ordered by thread id. Any failure
            // in this block is only logged, leaving the map partly or wholly empty, and getView
            // then shows Unknown for unmapped threads.
            Cursor conversations = contentResolver.query(Uri.parse("content://mms-sms//conversations"), 
                    new String[] {"thread_id", "address"}, 
                    null, null, "thread_id");
            while (conversations.moveToNext()) {
                Long threadId = conversations.getLong(0);
                String address = conversations.getString(1);
                if (address == null) {
                    threadIdToAddress.put(threadId, "");
                    continue;
                }
                // Build a LIKE pattern from the number, without country code
                final StringBuilder builder = new StringBuilder();
                builder.append('%');
                builder.append(address);
                // For example, %+15551234567 loses the two characters at indexes 1 and 2 and
                // becomes %5551234567. A leading + alone, or a leading 1, loses only the one
                // character at index 1.
                if (address.startsWith("+1")) {
                    builder.delete(1, 3);
                } else if (address.startsWith("+") || address.startsWith("1")) {
                    builder.deleteCharAt(1);
                }
                // Patterns of length 8 or 11 get extra wildcards so that any characters between
                // the digit groups still match. %5551234567 (length 11) becomes %555%1234567 and
                // then %555%123%4567, and %5551234 (length 8) becomes %555%1234. Other lengths are
                // kept as they are.
                switch (builder.length()) {
                case 8:
                    builder.insert(4, '%');
                    break;
                case 11:                	
                    builder.insert(4, '%');
                    builder.insert(8, '%');
                    break;
                default:
                    break;
                }

                threadIdToAddress.put(threadId, builder.toString());
            }
            conversations.close();
        } catch (Exception e) {
            Log.d("SaveMMS", "Exception when loading thread list", e);
        }

        // Sorted by the sort order setting, by default thread id and then newest date first.
        // getView's sender headers depend on the rows of one thread being adjacent.
        Cursor inbox = contentResolver.query(Uri.parse("content://mms/inbox"), 
                null, null, null, 
                settings.getSortOrder());

        while (inbox.moveToNext()) {
            int mid = inbox.getInt(inbox.getColumnIndex("_id"));
            Uri attachmentUri = Uri.parse("content://mms/part/");
            // Fetches all parts of this message by its message id.
            Cursor parts = contentResolver.query(attachmentUri, 
                    null, "mid=?", new String[] { String.valueOf(mid) }, null); 

            while (parts.moveToNext()) {

                // The first column of a part row is used as the part id, which builds the part URI
                // below.
                long partId = parts.getLong(0);
            	String name = 
                    parts.getString(parts.getColumnIndex("name"));
                String type = 
                    parts.getString(parts.getColumnIndex("ct"));
                long thread_id = 
                    inbox.getLong(inbox.getColumnIndex("thread_id"));    
                // The inbox date is multiplied by 1000 to get the milliseconds that java.sql.Date
                // takes in getView.
                long date = 
                    inbox.getLong(inbox.getColumnIndex("date")) * 1000L;

                String subject = inbox.getString(inbox.getColumnIndex("sub"));

                // Just store the URI instead of the bitmap in memory.
                Uri partURI = Uri.parse("content://mms/part/" + partId);
                // Only untyped, image, audio and video parts become list items. Parts of any other
                // content type are dropped.
                if (type == null || ContentType.isImageType(type)
                        || ContentType.isAudioType(type)
                        || ContentType.isVideoType(type)) {

                    // Passing items.size() before the add makes each item's position equal to its
                    // list index, which the loader handler relies on.
                    MMSItem item = new MMSItem(items.size(), name, type, partURI,
                            thread_id, date, subject);
                    items.add(item);
                }
            }
            parts.close();
        }
        inbox.close();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Row ids are simply positions, since items carry no other id.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView's holder when one is given, so findViewById runs only when a row is first
     * inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MMSTag holder;

        if (convertView == null) {
            view = inflater.inflate(R.layout.mmsitem, parent, false);
            holder = new MMSTag();
            holder.name = (TextView) view.findViewById(R.id.itemname);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.image = (ImageView) view.findViewById(R.id.itemicon);
            holder.sender = (TextView) view.findViewById(R.id.sender);
            holder.sender.setVisibility(View.GONE);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MMSTag) view.getTag();
        }

        MMSItem item = items.get(position);

        // A sender header shows on the first row and wherever the thread id differs from the row
        // above. With a sort order that does not keep threads together, the same sender can head
        // several groups.
        if (position == 0 
                || items.get(position - 1).getThreadid() != item.getThreadid()) {
            holder.sender.setVisibility(View.VISIBLE);

            long id = item.getThreadid();
            String sender = threadIdToAddress.get(id);
            String name = sender;

            // A thread missing from the map shows Unknown. Otherwise the pattern is matched
            // against contact numbers and the first match's name is used. When nothing matches,
            // the raw pattern, wildcards included, is shown as the sender.
            if (sender == null) {
                name = "Unknown";
            } else {
                Cursor c = context.getContentResolver().query(Contacts.Phones.CONTENT_URI, 
                        new String[] {
                            Contacts.Phones.NAME, 
                            Contacts.Phones.NUMBER }, 
                        Contacts.Phones.NUMBER + " LIKE ?", 
                        new String[] { sender }, null);
                if (c.moveToNext()) {
                    name = c.getString(0);
                }
                c.close();
            }

            holder.sender.setText(name);
        } else {
            holder.sender.setVisibility(View.GONE);
        }

        String name = item.getFilename();
        String subject = item.getSubject();
        String type = item.getType();
        long date = item.getDate();

        // Uses the subject as the title unless it is null, empty or the literal "no subject". In
        // those cases the derived filename is shown.
        if (subject == null || "".equals(subject) || "no subject".equals(subject)) {
            holder.name.setText(name);
        } else {
            holder.name.setText(subject);
        }

        holder.date.setText(DATE_FORMAT.format(new java.sql.Date(date)));

        // Lets the loader handler find this row's ImageView when the bitmap arrives, and check that
        // the row still shows this item.
        item.setTag(holder);
        holder.image.setTag(item);

        try {
            // Only images get a thumbnail. A cached bitmap shows at once; otherwise the
            // placeholder shows and the item is queued for the loader. Audio, video and other
            // types get fixed icons.
            if (ContentType.isImageType(type)) {
                Bitmap bitmap = item.getBitmap();
                if (bitmap == null) {
                    holder.image.setImageBitmap(image);

                    // Load image from URI
                    loadQueue.add(item);
                } else {
                    holder.image.setImageBitmap(bitmap); 
                }
            } else if (ContentType.isAudioType(type)) {
                holder.image.setImageBitmap(audio);
            } else if (ContentType.isVideoType(type)) {
                holder.image.setImageBitmap(video);            	
            } else {
                holder.image.setImageBitmap(unknown);
            }

        } catch (Exception e) {
            holder.image.setImageBitmap(unknown);        	
        }

        return view;
    }

    /**
     * Decodes twice: first reads only the bounds, then decodes with a sample size. The stream is
     * closed and reopened because the first pass consumed it.
     */
    private Bitmap loadScaledBitmap(Uri uri, int maxWidth, int maxHeight) throws IOException {
        InputStream in = contentResolver.openInputStream(uri);
        
        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        
        // The sample size is the longest side divided by 64 in integer arithmetic, so a 1000 by
        // 600 image gives 1000/64 = 15. Below 64 pixels the result is 0, which BitmapFactory
        // treats as 1, leaving the image at full size.
        int largestDimension = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
        options.inSampleSize = (int) Math.ceil(largestDimension / 64);
        
        // Decode with inSampleSize set
        options.inJustDecodeBounds = false;
        in = contentResolver.openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /**
     * Ends the loader thread. The activity calls it on pause, as it builds a new adapter on resume.
     */
    public void stop() {
        loader.interrupt();
    }

    /**
     * Shared with the loader thread. handler delivers decoded bitmaps to the rows, and loader is
     * the thread started in the constructor.
     */
    Handler handler;

    Thread loader;

    /**
     * Filled by getView and drained in queue order by the loader thread's take.
     */
    final BlockingQueue<MMSItem> loadQueue;

    /**
     * Logs the cursor's rows from its current position to the end, under the given tag. Each
     * column is read as a string, and a separator line is written before each row and once after
     * the last.
     */
    private void showCursor(String name, Cursor cursor) {
        String columns[] = cursor.getColumnNames();

        while (cursor.moveToNext()) {
            int i = 0;
            android.util.Log.i(name, "--------------------");
            for (String column : columns) {
                android.util.Log.i(i++ + " " + name,
                        column + " -- " + cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        android.util.Log.i(name, "--------------------");
    }
}
