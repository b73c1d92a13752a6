/*
 * Drives the gallery ListView of ringtone rows. GalleryAdapter holds one RingtoneState per row,
 * added by addGalleryItem with an image height scaled to the screen width. The separate items list
 * of IndexPair, replaced by setItems under lock, decides which rows show a delete button. Row
 * images are served from an LruCache keyed by resource id, and ImageLoader is started on a cache
 * miss. Taps on play, pause and the ringtone buttons update per-row flags and call back into
 * MainActivity, while horizontal flings switch the ringtone type. The constructor installs the
 * adapter, so it must run after the activity's layout is set; every other method casts the list's
 * adapter to GalleryAdapter.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class GalleryManager {
    /**
     * Marks a RingtoneState.meterIndex that points at no row.
     */
    public static int NO_SELECTION = -1;

    /**
     * IndexPair states compared by equals against each row's state in getView; rows whose state is
     * in this list show the delete button.
     */
    private List<IndexPair> items = new ArrayList<IndexPair>();

    /**
     * Keys are the resource id as a string, and sizes are counted in kilobytes by the override in
     * the constructor.
     */
    private LruCache<String, Bitmap> bitmapCache;

    private MainActivity mainActivity = null;
    private GestureDetector gestureDetector = null;
    private View.OnTouchListener touchListener = null;

    /**
     * Monitor shared by setItems and getView so that rebinding never reads items while it is being
     * replaced.
     */
    private final Integer lock = 0;
    /**
     * First visible row from the previous onScroll call. It is used only by the pre-Lollipop
     * scroll listener.
     */
    private int lastScrollPos = 0;

    /**
     * Empties only the adapter's rows. The outer items list is left as it is.
     */
    public void refresh() {
        ListView listView = mainActivity
                .findViewById(R.id.gallery_list);

        ((GalleryAdapter) listView.getAdapter()).clearItems();
        ((GalleryAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Positions outside the row count are ignored and any exception is swallowed.
     */
    public void startPlaying(int position) {
        ListView listView = mainActivity
                .findViewById(R.id.gallery_list);
        GalleryAdapter galleryAdapter = ((GalleryAdapter) listView.getAdapter());

        try {
            if (position < galleryAdapter.getCount()) {
                // Only this row's flag is set; other rows keep their playing state, unlike
                // updatePlayingState.
                galleryAdapter.getEntry(position).enabled = true;
                galleryAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The ids list must not be empty, because its first image fixes the row height.
     */
    public void addGalleryItem(ArrayList<Integer> ids, String label, int type,
                               DisplayMetrics metrics) {
        int expectedHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With bounds-only decoding, only outWidth and outHeight are filled and no bitmap is
        // allocated.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeResource(mainActivity.getResources(), ids.get(0),
                options);

        ListView listView = mainActivity
                .findViewById(R.id.gallery_list);
        GalleryAdapter galleryAdapter = ((GalleryAdapter) listView.getAdapter());

        // Image height scaled to the screen width
        expectedHeight = (int) ((float) metrics.widthPixels / options.outWidth * options.outHeight);
        // Example: on a 1080 px wide screen a 540×300 image gives 1080 / 540 × 300 = 600, so the
        // row is added as 1080 × 600.
        galleryAdapter.addItem(ids, label, type, metrics.widthPixels,
                expectedHeight);
    }

    /**
     * The list is copied, so later changes to itemList are not seen until the next call. The
     * refresh happens while the lock is still held.
     */
    public void setItems(List<IndexPair> itemList) {
        synchronized (lock) {
            items.clear();
            items.addAll(itemList);
            refreshList();
        }
    }

    /**
     * Turns horizontal flings on the list into type changes in MainActivity.
     */
    public class GalleryGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                float diffAbs = Math.abs(e2.getY() - e1.getY());
                float diff = e2.getX() - e1.getX();

                // A fling counts only when it moves more horizontally than vertically. It is
                // consumed even below the 150 thresholds, so such flings do not reach later
                // handling.
                if (Math.abs(diff) > diffAbs) {
                    if (Math.abs(diff) > 150.0F
                            && Math.abs(velocityX) > 150.0F) {
                        // Example: a fling 200 px to the right and 40 px down at 300 px/s gives
                        // diff 200 > 0, so the previous type is selected.
                        if (diff > 0) {
                            mainActivity.selectPreviousType();
                        } else {
                            mainActivity.selectNextType();
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Holds the row data, which is separate from the outer IndexPair list that getView reaches
     * through GalleryManager.this.items.
     */
    public class GalleryAdapter extends BaseAdapter {
        private ArrayList<RingtoneState> items = new ArrayList<RingtoneState>();

        GalleryAdapter() {
            items.clear();
        }

        private void clearItems() {
            items.clear();
        }

        /**
         * Keeps at most one row playing. The target row gets the requested state, and every other
         * playing row is stopped. Each stop records uptimeMillis as the timestamp that
         * updateVuMeter compares against its 200 ms window.
         */
        private void updatePlayingState(int position, boolean state) {
            for (int i = 0; i < items.size(); i++) {
                RingtoneState currentState = items.get(i);
                if (i == position) {
                    currentState.enabled = state;
                    if (!state) {
                        currentState.timestamp = SystemClock.uptimeMillis();
                    }
                    notifyDataSetChanged();
                } else {
                    if (currentState.enabled) {
                        currentState.enabled = false;
                        currentState.timestamp = SystemClock.uptimeMillis();
                        notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * A row whose meter was just shown (meterIndex equals its index) and that stopped under
         * 200 ms ago gets vumeter.stop(true); otherwise the meter is hidden. Resetting meterIndex
         * means this branch runs at most once per stop.
         */
        private void updateVuMeter(VuMeterView vumeter, RingtoneState entry) {
            if (entry.meterIndex == entry.state.index
                    && (SystemClock.uptimeMillis() - entry.timestamp < 200)) {
                vumeter.stop(true);
            } else {
                vumeter.stop(false);
                vumeter.setVisibility(View.GONE);
            }
            entry.meterIndex = NO_SELECTION;
        }

        /**
         * The current size becomes the entry's index. The image width and height are in pixels.
         */
        private void addItem(ArrayList<Integer> ids, String label, int type,
                             int imageWidth, int imageHeight) {
            items.add(new RingtoneState(ids, items.size(), label, imageWidth, imageHeight,
                    type));
        }

        /**
         * Passing true toggles the target row's ringtone box and passing false closes it. All
         * other rows are closed either way, so at most one box is open.
         */
        private void setExpanded(int position, boolean state) {
            for (int i = 0; i < items.size(); i++) {
                RingtoneState currentState = items.get(i);
                if (i == position) {
                    if (state) {
                        currentState.visible = !currentState.visible;
                    } else {
                        currentState.visible = false;
                    }
                    notifyDataSetChanged();
                } else {
                    if (currentState.visible) {
                        currentState.visible = false;
                        notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Records which row showed the meter, so that a stop soon after can play the meter's stop
         * animation.
         */
        private void showVuMeter(VuMeterView vumeter, RingtoneState entry) {
            vumeter.setVisibility(View.VISIBLE);
            vumeter.setBlockNumber(20);
            vumeter.resume(true);
            entry.meterIndex = entry.state.index;
        }

        /**
         * Returns null for positions at or past the end. A negative position still reaches
         * items.get and throws.
         */
        public RingtoneState getEntry(int position) {
            return position < items.size() ? items.get(position) : null;
        }

        /**
         * Wraps around. With 3 images, offset 2 becomes 0. Playback is stopped because the shown
         * image changes. A single-image row is left untouched.
         */
        public void nextImage(final RingtoneState entry) {
            if (entry.ids.size() > 1) {
                if (entry.state.offset < entry.ids.size() - 1) {
                    entry.state.offset++;
                } else {
                    entry.state.offset = 0;
                }
                mainActivity.stopPlayback();
                mainActivity.refreshList(entry.state);
            }
        }

        /**
         * Wraps backwards, so offset 0 becomes ids.size() - 1.
         */
        public void previousImage(final RingtoneState entry) {
            if (entry.ids.size() > 1) {
                if (entry.state.offset > 0) {
                    entry.state.offset--;
                } else {
                    entry.state.offset = entry.ids.size() - 1;
                }
                mainActivity.stopPlayback();
                mainActivity.refreshList(entry.state);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Recycled rows keep the listeners and visibility from their previous position, so
            // every listener and visibility below is set again on each call.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent
                        .getContext());
                convertView = inflater.inflate(
                        R.layout.view_gallery_list, null);
            }

            ImageView image = convertView
                    .findViewById(R.id.gallery_image);
            ImageView imgPause = convertView
                    .findViewById(R.id.button_pause);
            ImageView imgPlay = convertView
                    .findViewById(R.id.button_play);
            LinearLayout ringtoneBox = convertView
                    .findViewById(R.id.ringtone_window);
            ImageView imgRingtone = convertView
                    .findViewById(R.id.button_ringtone);
            ImageView imgRingtoneClose = convertView
                    .findViewById(R.id.button_ringtone_close);
            ImageView imgRingtoneDelete = convertView
                    .findViewById(R.id.button_trash);
            ImageView ringtoneGlobal = convertView
                    .findViewById(R.id.ringtone_global);
            ImageView ringtoneContact = convertView
                    .findViewById(R.id.ringtone_contact);
            ImageView ringtoneAlarm = convertView
                    .findViewById(R.id.ringtone_alarm);
            ImageView ringtoneSms = convertView
                    .findViewById(R.id.ringtone_sms);

            final RingtoneState entry = items.get(position);
            final IndexPair state = entry.state;

            // The four targets pass codes 0 to 3 to setAsRingtone. Only the contact choice also
            // clears this row's playing state and calls resetPlayback instead of onEmptyItemClick.
            ringtoneGlobal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setExpanded(position, false);
                    mainActivity.setAsRingtone(state, 0);
                    mainActivity.onEmptyItemClick(state);
                }
            });

            ringtoneContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setExpanded(position, false);
                    updatePlayingState(position, false);
                    mainActivity.setAsRingtone(state, 1);
                    mainActivity.resetPlayback(state);
                }
            });

            ringtoneSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setExpanded(position, false);
                    mainActivity.setAsRingtone(state, 2);
                    mainActivity.onEmptyItemClick(state);
                }
            });

            ringtoneAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setExpanded(position, false);
                    mainActivity.setAsRingtone(state, 3);
                    mainActivity.onEmptyItemClick(state);
                }
            });

            // Local state is updated first, so other rows stop before MainActivity starts this
            // one.
            imgPlay.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    updatePlayingState(position, true);
                    mainActivity.onRingtoneSelected(position, state);
                }
            });

            imgPause.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    updatePlayingState(position, false);
                    mainActivity.resetPlayback(state);
                }
            });

            imgRingtone.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    setExpanded(position, true);
                    mainActivity.onEmptyItemClick(state);
                }
            });

            imgRingtoneClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    setExpanded(position, false);
                    mainActivity.onEmptyItemClick(state);
                }
            });

            imgRingtoneDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mainActivity.removeRingtone(state);
                }
            });

            DuocFontTextView label = convertView
                    .findViewById(R.id.gallery_text);

            // Vumeter setup
            VuMeterView vumeter = convertView
                    .findViewById(R.id.vumeter);

            ProgressBar progressBar = convertView
                    .findViewById(R.id.gallery_progress);

            // Image swipe setup
            ImageView buttonPrevious = convertView
                    .findViewById(R.id.button_previous);
            ImageView buttonNext = convertView
                    .findViewById(R.id.button_next);
            CircleIndicator pageViewIndicator = convertView
                    .findViewById(R.id.pageViewIndicator);

            buttonPrevious.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    previousImage(entry);
                }
            });

            buttonNext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    nextImage(entry);
                }
            });

            // While the ringtone box is open, both play and pause are hidden, but the meter still
            // follows the enabled flag.
            if (entry.visible) {
                imgPlay.setVisibility(View.GONE);
                imgPause.setVisibility(View.GONE);
                ringtoneBox.setVisibility(View.VISIBLE);
                imgRingtone.setVisibility(View.GONE);
                imgRingtoneClose.setVisibility(View.VISIBLE);

                if (entry.enabled) {
                    showVuMeter(vumeter, entry);
                } else {
                    updateVuMeter(vumeter, entry);
                }
            } else {
                if (entry.enabled) {
                    imgPlay.setVisibility(View.GONE);
                    imgPause.setVisibility(View.VISIBLE);
                    showVuMeter(vumeter, entry);
                } else {
                    imgPlay.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.GONE);
                    updateVuMeter(vumeter, entry);
                }
                ringtoneBox.setVisibility(View.GONE);
                imgRingtone.setVisibility(View.VISIBLE);
                imgRingtoneClose.setVisibility(View.GONE);
            }

            // Pager controls appear only when there is more than one image. The indicator is
            // rebuilt from the image count and the current offset.
            if (entry.ids.size() > 1) {
                buttonPrevious.setVisibility(View.VISIBLE);
                buttonNext.setVisibility(View.VISIBLE);
                pageViewIndicator.setVisibility(View.VISIBLE);
                pageViewIndicator.createIndicators(entry.ids.size(),
                        entry.state.offset);
            } else {
                buttonPrevious.setVisibility(View.GONE);
                buttonNext.setVisibility(View.GONE);
                pageViewIndicator.setVisibility(View.GONE);
            }

            // Synchronize list access/write operation
            synchronized (lock) {
                // Show the delete button for entries contained in the list
                if (GalleryManager.this.items.contains(entry.state)) {
                    imgRingtoneDelete.setVisibility(View.VISIBLE);
                } else {
                    imgRingtoneDelete.setVisibility(View.GONE);
                }

                label.setText(entry.label);
                // entry.imageHeight holds the height worked out in addGalleryItem.
                image.getLayoutParams().height = entry.imageHeight;

                // Hidden by default and shown only when a load starts below, so a reused row does
                // not keep a stale spinner.
                progressBar.setVisibility(View.GONE);
                if (bitmapCache != null) {
                    // The lookup uses the image at the current offset, so nextImage and
                    // previousImage change which bitmap is fetched.
                    Bitmap bitmap = bitmapCache.get(String
                            .valueOf(entry.ids.get(entry.state.offset)));
                    // On a miss the image shows black. The tag records this row's position and
                    // progress bar with the load request. The load asks for the row's stored width
                    // and height in RGB_565.
                    if (bitmap == null) {
                        image.setBackgroundColor(Color.BLACK);
                        ImageTag tag = new ImageTag();
                        tag.progressBar = progressBar;
                        tag.position = position;
                        image.setTag(tag);

                        // Run image load request
                        progressBar.setVisibility(View.VISIBLE);
                        ImageLoader
                                .loadImage(
                                        mainActivity,
                                        entry.ids.get(entry.state.offset),
                                        image,
                                        entry.imageWidth,
                                        entry.imageHeight,
                                        Bitmap.Config.RGB_565,
                                        bitmapCache);
                    } else {
                        image.setImageBitmap(bitmap);
                    }
                }
            }
            return convertView;
        }
    }

    public GalleryManager(MainActivity activity) {
        mainActivity = activity;

        // A quarter of the maximum heap, in KB
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        bitmapCache = new LruCache<String, Bitmap>(maxMemory / 4) {
            // getByteCount is used from API 12 on. Older versions use rowBytes × height, which
            // gives the same byte count.
            public int byteSize(Bitmap bitmap) {
                // getByteCount() is available from HC-MR1 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    return bitmap.getByteCount();
                }

                return bitmap.getRowBytes() * bitmap.getHeight();
            }

            // Converts to KB to match the cache's budget. For example, a 1080 × 600 RGB_565 bitmap
            // is 1,296,000 bytes, which counts as 1265.
            protected int sizeOfBitmap(String key, Bitmap value) {
                return byteSize(value) / 1024;
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }
        };

        gestureDetector = new GestureDetector(mainActivity,
                new GalleryGestureListener());

        touchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When the detector reports an event as handled, the ListView's own touch handling
                // does not receive it.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        };

        ListView listView = mainActivity
                .findViewById(R.id.gallery_list);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the list's nested scrolling lets the coordinator layout move the
            // app bar itself.
            listView.setNestedScrollingEnabled(true);
        } else {
            // Before Lollipop the list has no nested scrolling. Here a scroll down (first visible
            // row grows) collapses the app bar, and a scroll up expands it.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, final int firstVisibleItem,
                                     final int visibleItemCount, final int totalItemCount) {
                    AppBarLayout appBarLayout = mainActivity.findViewById(R.id.app_bar);
                    if (firstVisibleItem > lastScrollPos) {
                        appBarLayout.setExpanded(false, true);
                    } else if (firstVisibleItem < lastScrollPos) {
                        appBarLayout.setExpanded(true, true);
                    }
                    // The position is stored on every callback, so only a change since the last
                    // call moves the bar.
                    lastScrollPos = firstVisibleItem;
                }

            });
        }

        // A transparent cache color hint stops the list painting a solid color behind rows while
        // scrolling.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnTouchListener(touchListener);
        // The adapter is installed last, after the listeners are in place.
        listView.setAdapter(new GalleryAdapter());
    }

    /**
     * Rebinding visible rows re-reads the outer items list, which is how a setItems change reaches
     * the delete buttons.
     */
    public void refreshList() {
        ListView listView = mainActivity
                .findViewById(R.id.gallery_list);
        ((GalleryAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    public void scrollToPosition(int position) {
        ListView listView = mainActivity
                .findViewById(R.id.gallery_list);
        // setSelection jumps to the row without animation.
        listView.setSelection(position);
    }

    /**
     * Unlike updatePlayingState, this affects only the given row. The timestamp lets a meter shown
     * for this row play its stop animation if the row is rebound within 200 ms.
     */
    public void stopPlaying(int position) {
        ListView listView = mainActivity
                .findViewById(R.id.gallery_list);
        GalleryAdapter galleryAdapter = ((GalleryAdapter) listView.getAdapter());
        try {
            if (position < galleryAdapter.getCount()) {
                galleryAdapter.getEntry(position).enabled = false;
                galleryAdapter.getEntry(position).timestamp = SystemClock
                        .uptimeMillis();
                galleryAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
        }
    }
}
