/*
 * Draws a full-screen party sheet whose body is picked from the latest VoiceClient.state, so each
 * state change recomposes the sheet and swaps panes. While disconnected or failed, a join pane
 * collects or generates a code and passes it, with the saved nickname, to VoiceClient.connect. The
 * connected pane then shows the code, a leave button and tabbed content. Only the typed code and
 * the selected tab are local Compose state; channel, own id, talker and members are derived again
 * from the voice state on each recomposition.
 */
package com.brinoto.app.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinoto.app.data.settings.AppSettings
import com.brinoto.app.data.voice.Member
import com.brinoto.app.data.voice.VoiceClient
import com.brinoto.app.data.voice.VoiceState
import com.brinoto.app.data.voice.generatePartyCode
import com.brinoto.app.data.voice.membersOrEmpty
import com.brinoto.app.ui.theme.TruckColors
import com.brinoto.app.ui.theme.TruckText

/**
 * Route Party modal.
 *
 * Content follows [VoiceClient.state]:
 *  - Disconnected or Failed → join / create picker
 *  - Connecting             → progress label
 *  - anything else          → connected pane (party code, leave, member/pin/chat tabs)
 */
@Composable
fun RoutePartySheet(onClose: () -> Unit) {
    // The context is read once here and reused for connect, disconnect and the clipboard, so all
    // three run against the composition's context.
    val ctx = LocalContext.current
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and shows
    // the latest value when it resumes.
    val state by VoiceClient.state.collectAsStateWithLifecycle()

    // Full-screen canvas.
    Box(Modifier.fillMaxSize().background(TruckColors.bg)) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Route Party",
                    style = MaterialTheme.typography.titleLarge,
                    color = TruckColors.text,
                )
                // CLOSE only calls onClose; nothing here disconnects, so the party stays joined
                // after the sheet closes.
                Box(
                    Modifier
                        .background(TruckColors.text)
                        .clickable(onClick = onClose)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    Text(
                        "CLOSE",
                        style = MaterialTheme.typography.labelMedium,
                        color = TruckColors.bg,
                    )
                }
            }

            // Binding s lets each branch smart-cast it; the else branch takes every state not
            // matched above, and ConnectedPane falls back to "—" and null for any state without a
            // channel.
            when (val s = state) {
                is VoiceState.Disconnected, is VoiceState.Failed -> {
                    // Only Failed carries a message, so Disconnected passes null and no error box
                    // is drawn; the nickname is read via .value at click time, not observed.
                    JoinOrCreatePane(
                        errorMsg = (s as? VoiceState.Failed)?.msg,
                        onJoin = { code -> VoiceClient.connect(ctx, code, AppSettings.nickname.value) },
                    )
                }
                is VoiceState.Connecting -> {
                    // This label stays until the client reports a joined state or fails, since
                    // nothing else changes the branch.
                    Text(
                        text = "CONNECTING to ${s.channel}…",
                        modifier = Modifier.padding(24.dp),
                        color = TruckColors.muted,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                else -> ConnectedPane(state = s, ctx = ctx)
            }
        }
    }
}

@Composable
private fun JoinOrCreatePane(errorMsg: String?, onJoin: (String) -> Unit) {
    // The typed code is remembered inside this pane, so it is cleared whenever the pane leaves
    // composition, for example once Connecting replaces it.
    var typed by remember { mutableStateOf("") }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (errorMsg != null) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .border(2.dp, TruckColors.accent)
                    .padding(12.dp),
            ) {
                Text("ERR: $errorMsg", color = TruckColors.accent, style = MaterialTheme.typography.labelMedium)
            }
            Spacer(Modifier.height(16.dp))
        }

        // Party code input
        Text(
            "JOIN AN EXISTING PARTY",
            color = TruckColors.muted,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.height(8.dp))
        // Each edit is uppercased and cut to 10 characters before being stored, e.g. pasting
        // "abcdefghijkl" stores "ABCDEFGHIJ".
        TextField(
            value = typed,
            onValueChange = { typed = it.uppercase().take(10) },
            singleLine = true,
            textStyle = TruckText.partyCode.copy(color = TruckColors.text),
            placeholder = { Text("PARTY CODE", color = TruckColors.muted) },
            visualTransformation = UpperCaseTransform,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            modifier = Modifier.fillMaxWidth(),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = TruckColors.bg,
                unfocusedContainerColor = TruckColors.bg,
                cursorColor = TruckColors.accent,
                focusedIndicatorColor = TruckColors.text,
                unfocusedIndicatorColor = TruckColors.text,
            ),
        )
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // JOIN stays disabled while the text is empty or only whitespace; otherwise the stored
            // text is sent unchanged, inner spaces included.
            Box(
                Modifier
                    .background(TruckColors.text)
                    .clickable(
                        enabled = typed.isNotBlank(),
                        onClick = { onJoin(typed) },
                    )
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                Text("JOIN", style = MaterialTheme.typography.labelLarge, color = TruckColors.bg)
            }
            // Creating is the same connect call as joining, just with a code from
            // generatePartyCode instead of the typed one.
            Box(
                Modifier
                    .background(TruckColors.accent)
                    .clickable(onClick = { onJoin(generatePartyCode()) })
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                Text("CREATE NEW", style = MaterialTheme.typography.labelLarge, color = TruckColors.bg)
            }
        }
    }
}

@Composable
private fun ConnectedPane(state: VoiceState, ctx: Context) {
    // The selected tab lives in this composable, so it resets to Members each time the connected
    // pane is re-entered.
    var tab by remember { mutableStateOf(PartyTab.Members) }

    val members = state.membersOrEmpty
    // Only JoinedIdle, Transmitting and Listening carry a channel; any other state shows "—",
    // which is also what COPY would put on the clipboard.
    val channel = when (state) {
        is VoiceState.JoinedIdle -> state.channel
        is VoiceState.Transmitting -> state.channel
        is VoiceState.Listening -> state.channel
        else -> "—"
    }
    // With a null own id, no member row is marked as you, provided member ids are not null.
    val yourId = when (state) {
        is VoiceState.JoinedIdle -> state.memberId
        is VoiceState.Transmitting -> state.memberId
        is VoiceState.Listening -> state.memberId
        else -> null
    }
    // While listening, the highlighted member is the talker; while transmitting, it is your own
    // id, so your row gets the TX badge; otherwise nobody is highlighted.
    val talkerId = (state as? VoiceState.Listening)?.talker?.id
        ?: (state as? VoiceState.Transmitting)?.memberId

    // Party code card with COPY button
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .border(2.dp, TruckColors.text)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column {
            Text("YOUR PARTY CODE", style = MaterialTheme.typography.labelSmall, color = TruckColors.muted)
            // The display form is hyphenated, e.g. "ABCD12" shows as "ABCD-12", while COPY below
            // copies the raw channel without the hyphen.
            Text(formatCodeForDisplay(channel), style = TruckText.partyCode, color = TruckColors.text)
        }
        Box(
            Modifier
                .background(TruckColors.accent)
                .clickable { copyToClipboard(ctx, channel) }
                .padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Text("COPY", style = MaterialTheme.typography.labelMedium, color = TruckColors.bg)
        }
    }

    Spacer(Modifier.height(12.dp))

    // LEAVE button, right-aligned below the party-code row.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.End,
    ) {
        // Leaving is immediate with no confirmation; the resulting state change makes the sheet
        // show the join pane again.
        Box(
            Modifier
                .border(2.dp, TruckColors.text)
                .clickable { VoiceClient.disconnect(ctx) }
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text("LEAVE", style = MaterialTheme.typography.labelMedium, color = TruckColors.text)
        }
    }

    Spacer(Modifier.height(12.dp))

    // Tabs
    Row(
        Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
    ) {
        // Tabs are drawn in enum declaration order, and any new PartyTab entry also needs a branch
        // in the when below.
        PartyTab.entries.forEach { t ->
            val active = t == tab
            // The active tab inverts colours (text background, bg-coloured label) so it reads as
            // selected.
            Box(
                Modifier
                    .background(if (active) TruckColors.text else TruckColors.bg)
                    .clickable { tab = t }
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    t.label,
                    style = MaterialTheme.typography.labelLarge,
                    color = if (active) TruckColors.bg else TruckColors.muted,
                )
            }
        }
    }

    // Tab contents
    when (tab) {
        // Only this tab uses the derived members and ids; the other two panes take no arguments.
        PartyTab.Members -> MembersPane(members, yourId, talkerId)
        PartyTab.Pins -> PinsPane()
        PartyTab.Chat -> ChatPane()
    }
}

@Composable
private fun MembersPane(members: List<Member>, yourId: String?, talkerId: String?) {
    // An empty list returns early with a message, so no LazyColumn is composed.
    if (members.isEmpty()) {
        Text(
            "No members yet",
            modifier = Modifier.padding(24.dp),
            color = TruckColors.muted,
            style = MaterialTheme.typography.bodyMedium,
        )
        return
    }
    // Keying by id keeps each row tied to its member when the list reorders; LazyColumn rejects
    // duplicate keys, so two members with the same id would fail at runtime.
    LazyColumn {
        // Rows are keyed by member id.
        items(members, key = { it.id }) { m ->
            MemberRow(m.nick, isYou = m.id == yourId, talking = m.id == talkerId)
        }
    }
}

/**
 * Draws one member line: a 36dp avatar block with up to two uppercased initials ("ada" gives "AD",
 * a one-letter name one letter, an empty name none), the name with "(YOU)" for your row, and an
 * accent avatar plus "TX" badge while talking.
 */
@Composable
fun MemberRow(name: String, isYou: Boolean, talking: Boolean) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar: solid block with initials.
        Box(
            Modifier
                .size(36.dp)
                .background(if (talking) TruckColors.accent else TruckColors.text),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                name.take(2).uppercase(),
                style = MaterialTheme.typography.titleSmall,
                color = TruckColors.bg,
            )
        }
        Spacer(Modifier.size(12.dp))
        Text(
            if (isYou) "$name (YOU)" else name,
            style = MaterialTheme.typography.titleSmall,
            color = TruckColors.text,
        )
        if (talking) {
            Spacer(Modifier.size(8.dp))
            Box(
                Modifier
                    .background(TruckColors.accent)
                    .padding(horizontal = 5.dp, vertical = 1.dp),
            ) {
                Text("TX", style = MaterialTheme.typography.labelSmall, color = TruckColors.bg)
            }
        }
    }
}

/**
 * Shows fixed text only; it receives no party data, so it never changes with the voice state.
 */
@Composable
private fun PinsPane() {
    Text(
        "No shared pins yet",
        modifier = Modifier.padding(24.dp),
        color = TruckColors.muted,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Like the pins tab, this renders constant text regardless of the connection.
 */
@Composable
private fun ChatPane() {
    Text(
        "CHAT — stub",
        modifier = Modifier.padding(24.dp),
        color = TruckColors.muted,
        style = MaterialTheme.typography.bodyMedium,
    )
}

// --- helpers ---

// A 6-char code is shown as XXXX-XX; any other length is shown as-is.
private fun formatCodeForDisplay(canonical: String): String =
    if (canonical.length == 6) "${canonical.substring(0, 4)}-${canonical.substring(4)}" else canonical

/**
 * The displayed string is the uppercased input with one empty-style span over its full length;
 * Identity offset mapping keeps cursor and selection positions one-to-one with the stored text.
 */
private val UpperCaseTransform = VisualTransformation { text ->
    TransformedText(
        AnnotatedString(
            text.text.uppercase(),
            listOf(AnnotatedString.Range(SpanStyle(), 0, text.length)),
        ),
        OffsetMapping.Identity,
    )
}

/**
 * Puts the given text on the system clipboard as a plain-text clip under a fixed label, replacing
 * whatever was there.
 */
private fun copyToClipboard(ctx: Context, text: String) {
    // The service is cast straight to ClipboardManager, so this relies on CLIPBOARD_SERVICE
    // returning that type.
    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("BrinoTo party code", text))
}
