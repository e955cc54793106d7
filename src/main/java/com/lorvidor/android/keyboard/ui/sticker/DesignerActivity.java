/*
 * Shows one designer's profile and packs. The Author arrives as a parcelable intent extra, and the
 * header views are filled at once. Meanwhile a pool thread fetches that author's packs by name and
 * posts them to the main thread, where they become pack rows in a StickerHomeAdapter. A tap on a
 * row, or on the get button of a pack in download state 3, opens the pack's detail page with
 * source code 2, which makes the detail grid load resized thumbnails.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.kiwikeyboard.emoji.theme.sticker.R;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.ThreadManager;
import com.lorvidor.android.keyboard.view.WrapContentLinearLayoutManager;

import java.util.List;

/**
 * A designer's page: the author and their packs from the server.
 */
public class DesignerActivity extends KeyboardBaseActivity {

    private StickerHomeAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void startStickerDesignerActivity(Context context, Author author) {
        Intent intent = new Intent(context, DesignerActivity.class);
        // Starting from a non-Activity context needs the new-task flag, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("author", author);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer);
        // Without an author there is nothing to show, so the page closes at once; the return also
        // skips the network fetch.
        Author author = getIntent().getParcelableExtra("author");
        if (author == null) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(author.getName());
        toolbar.setNavigationOnClickListener(v -> finish());

        RequestManager glide = Glide.with(this);
        ((TextView) findViewById(R.id.designer_name)).setText(author.getName());
        ((TextView) findViewById(R.id.designer_description)).setText(author.getDescription());
        glide.load(author.getAvatar()).into((ImageView) findViewById(R.id.designer_avatar));

        RecyclerView recyclerView = findViewById(R.id.designer_recycler);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The trailing 2 marks rows as coming from a designer page, and the click passes it on as
        // the detail page's source.
        mAdapter = new StickerHomeAdapter(this, glide, (v, position, data, from) ->
                StickerDetailActivity.startStickerDetailActivity(this, data.getStickerPack(), from), 2);
        mAdapter.setGetButtonClickListener((stickerPack, downloadState, position) -> {
            if (downloadState == 3) {
                StickerDetailActivity.startStickerDetailActivity(this, stickerPack, 2);
            }
        });
        recyclerView.setAdapter(mAdapter);

        // The application context is captured for the background fetch, so the pool thread holds
        // no reference to this activity's context.
        Context context = getApplicationContext();
        ThreadManager.getInstance().getShortPool().execute(() -> {
            List<StickerPack> packs = HttpRequestUtils.getAuthorStickerPacks(context, author.getName());
            // Results are posted to the main looper because views may only be touched there;
            // showStickerPacks drops a null list.
            mHandler.post(() -> showStickerPacks(packs));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdapter is null when onCreate returned early for a missing author; otherwise all rows
        // bind again in case their state changed while the page was away.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showStickerPacks(List<StickerPack> packs) {
        // isFinishing drops a fetch that completes after the user has already left the page.
        if (packs == null || isFinishing()) {
            return;
        }
        mAdapter.setStickerList(StickerPackData.packRows(packs));
    }
}
