/*
 * Shows the current customer-service ticket as a list of text lines and lets the player send typed
 * text or a picked image through the shared AltenorCustomerService. The screen registers as an
 * EventStore listener in onCreate and removes itself in onDestroy. Every listener callback
 * rebuilds the whole list and the status line from the store. onResume and onPause tell the
 * service whether the conversation is on screen.
 */
package com.galnotra.sdk.base.customerservice.altenor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import altenor.obfuscated.event.Event;
import altenor.obfuscated.storage.EventStore;

/**
 * The player's conversation with customer service: the ticket's status and its events in order,
 * an input with a send button, and a button that picks an image to send.
 */
public class ConversationActivity extends Activity implements EventStore.EventListener {

    private static final String TAG = "ConversationActivity";
    /**
     * Request code that ties the picker result in onActivityResult to the attach button.
     */
    private static final int REQUEST_IMAGE = 1;

    private AltenorCustomerService service;
    private EventStore store;
    private ArrayAdapter<String> adapter;
    private TextView status;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_cs_conversation);
        service = AltenorCustomerService.get();
        store = new EventStore(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lilith_sdk_cs_conversation_list)).setAdapter(adapter);
        status = (TextView) findViewById(R.id.lilith_sdk_cs_conversation_status);
        input = (EditText) findViewById(R.id.lilith_sdk_cs_conversation_input);
        findViewById(R.id.lilith_sdk_cs_conversation_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed first, so blank or whitespace-only input is not sent and the
                // field keeps it.
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    // Text goes with a null image; the field is cleared only when something was
                    // sent.
                    service.send(text, null);
                    input.setText("");
                }
            }
        });
        findViewById(R.id.lilith_sdk_cs_conversation_attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
            }
        });
        store.addListener(this);
        showEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the flag is true only while this screen is in the foreground.
        service.setConversationShown(true);
    }

    @Override
    protected void onPause() {
        service.setConversationShown(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the addListener call made in onCreate.
        store.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result without a content Uri.
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The whole image is copied into memory in 4096-byte chunks and sent as raw bytes; a read
        // failure is only logged and nothing is sent.
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    image.write(buffer, 0, n);
                }
            } finally {
                // Closes the stream even when a read throws; that IOException then reaches the
                // catch below.
                in.close();
            }
            service.send(null, image.toByteArray());
        } catch (IOException e) {
            LogUtils.w(TAG, "image not read", e);
        }
    }

    private void showEvents() {
        // The status line formats the status the store holds for the service's current ticket id.
        status.setText(getString(R.string.lilith_sdk_cs_ticket_status, store.getTicketStatus(service.getTicketId())));
        // Clears and refills the adapter from every stored event, so each callback shows the full
        // current list.
        adapter.clear();
        for (Event event : store.getAllEvents()) {
            adapter.add(describe(event));
        }
    }

    private String describe(Event event) {
        // A status change shows only the new status name; any other event shows its body, or an
        // image label for an attachment, wrapped in who wrote it.
        if ("change_status".equals(event.getType())) {
            return getString(R.string.lilith_sdk_cs_ticket_status, event.getStatusName());
        }
        JSONObject json = event.getJson();
        String text = "attachment".equals(event.getType()) ? getString(R.string.lilith_sdk_cs_image) : json.optString("body");
        text = getString("support".equals(json.optString("author")) ? R.string.lilith_sdk_cs_support_says : R.string.lilith_sdk_cs_player_says, text);
        // Status 0 marks an event still being sent. For example, a player message "hi" with status
        // 0 becomes the sending string around the player-says string around "hi".
        return event.getStatus() == 0 ? getString(R.string.lilith_sdk_cs_sending, text) : text;
    }

    @Override
    public void onEventsAdded(List<Event> events) {
        showEvents();
    }

    @Override
    public void onEventChanged(Event event) {
        showEvents();
    }

    @Override
    public void onEventRemoved(Event event) {
        showEvents();
    }

    @Override
    public void onTicketStatusChanged(String ticketId) {
        showEvents();
    }
}
