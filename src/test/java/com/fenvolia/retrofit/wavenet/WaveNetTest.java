/*
 * Runs the WaveNet client against LocalWebServices, pointing the base URL at it before each test.
 * Replies are checked by their bytes and by the requests the server logged. The tests cover the
 * voice list, synthesis to bytes and to a file, the on-disk cache, the request body built from an
 * InputSynthesize, and errors with and without an HTTP response. Results are delivered on the main
 * looper, so each observer is awaited through await.
 */
package com.fenvolia.retrofit.wavenet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvolia.retrofit.Client;
import com.fenvolia.retrofit.RetrofitException;
import com.fenvolia.retrofit.args.ClientArgs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;
import localserver.LocalWebServices;

/**
 * The text-to-speech client against the local stand-in of the API (stubs/localserver).
 */
@RunWith(RobolectricTestRunner.class)
public class WaveNetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LocalWebServices server;

    @Before
    public void pointAtLocalServer() throws IOException {
        server = LocalWebServices.get();
        // Maps the real API base to the local server's address, so each WaveNet built afterwards
        // talks to the local server.
        ClientArgsWaveNet.setBaseUrlSetting(server.urlFor("https://texttospeech.googleapis.com/v1/"));
    }

    /** Waits for the observer, running the main looper, where the client delivers. */
    static <T> TestObserver<T> await(TestObserver<T> observer) throws InterruptedException {
        while (!observer.awaitTerminalEvent(10, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle();
        return observer;
    }

    /**
     * The last argument is the sample rate, which the SSML test shows arriving as sampleRateHertz
     * when 16000 is passed; it is null here.
     */
    private static InputSynthesize input(String text, boolean useCache, AudioEncoding encoding) {
        return new InputSynthesize(text, new SythesizeVoiceName("en-US-Wavenet-C"), useCache, encoding, null);
    }

    private List<LocalWebServices.Request> synthesizeRequests() {
        List<LocalWebServices.Request> found = new ArrayList<>();
        // Voice-list calls are filtered out, leaving only synthesis calls, whose count shows
        // whether the network was used.
        for (LocalWebServices.Request request : server.requests()) if (request.path.equals("text:synthesize")) found.add(request);
        return found;
    }

    @Test
    public void listsWaveNetVoicesByLanguage() throws Exception {
        WaveNetVoiceList list = await(new WaveNet(context, "key").getVoices().test()).values().get(0);
        List<String> languages = new ArrayList<>();
        for (WaveNetVoiceLanguage language : list) languages.add(language.getLanguageCode());
        // Languages come back in the order the server lists them.
        assertEquals(List.of("en-US", "en-GB", "de-DE", "fr-FR"), languages);
        Voice[] english = list.get(0).getVoices();
        assertEquals("en-US-Wavenet-A", english[0].getName());
        assertEquals(SsmlVoiceGender.FEMALE, english[1].getSsmlGender());
        assertEquals(2, english.length);
    }

    @Test
    public void synthesizesLinear16ToBytes() throws Exception {
        byte[] wav = await(new WaveNet(context, "key").synthesizeToBytes(input("Hello", false, AudioEncoding.LINEAR16)).test()).values().get(0);
        // A WAV file starts with "RIFF", then a four-byte size, then "WAVE", hence offsets 0 and
        // 8.
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals("WAVE", new String(wav, 8, 4));
        assertTrue(wav.length > 10000);
    }

    @Test
    public void synthesizesMp3ToCachedFile() throws Exception {
        File file = new File(context.getFilesDir(), "hello.mp3");
        InputSynthesizeFile input = new InputSynthesizeFile("Hello there", new SythesizeVoiceName("en-US-Wavenet-A"), file, true, AudioEncoding.MP3, null);
        await(new WaveNet(context, "key").synthesizeToFile(input).test()).assertComplete();
        byte[] mp3 = Files.readAllBytes(file.toPath());
        // An MP3 frame opens with eleven set sync bits: all of byte 0 and the top three bits of
        // byte 1, masked with 0xE0.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
        // With useCache true, the same bytes are also kept in the cache dir in a file named after
        // the input's hashCode.
        assertArrayEquals(mp3, Files.readAllBytes(new File(context.getCacheDir(), String.valueOf(input.hashCode())).toPath()));
    }

    @Test
    public void missingKeyEndsWithTheApiError() throws Exception {
        // An empty key gets the server's 403 reply, which surfaces as a RetrofitException that
        // keeps the response.
        Throwable error = await(new WaveNet(context, "").getVoices().test()).errors().get(0);
        RetrofitException e = (RetrofitException) error;
        assertEquals(403, e.getResponse().code());
        assertTrue(e.getResponse().errorBody().string().contains("PERMISSION_DENIED"));
    }

    @Test
    public void requestSendsSsmlWithLanguageFromVoiceNameAndEncoding() throws Exception {
        // A text starting with <speak> is sent as SSML, and the voice name's first two parts,
        // en-GB from en-GB-Wavenet-A, become the languageCode.
        InputSynthesize ssml = new InputSynthesize("<speak>Hi <break time=\"200ms\"/> there</speak>", new SythesizeVoiceName("en-GB-Wavenet-A"), false, AudioEncoding.OGG_OPUS, 16000);
        byte[] ogg = await(new WaveNet(context, "k1").synthesizeToBytes(ssml).test()).values().get(0);
        // "OggS" opens every Ogg page.
        assertEquals("OggS", new String(ogg, 0, 4));
        List<LocalWebServices.Request> requests = synthesizeRequests();
        // The last synthesis request in the log is the one just made.
        LocalWebServices.Request request = requests.get(requests.size() - 1);
        assertEquals("k1", request.query.get("key"));
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        assertEquals(ssml.getText(), body.getAsJsonObject("input").get("ssml").getAsString());
        assertFalse(body.getAsJsonObject("input").has("text"));
        assertEquals("en-GB", body.getAsJsonObject("voice").get("languageCode").getAsString());
        assertEquals("en-GB-Wavenet-A", body.getAsJsonObject("voice").get("name").getAsString());
        assertEquals("OGG_OPUS", body.getAsJsonObject("audioConfig").get("audioEncoding").getAsString());
        assertEquals(16000, body.getAsJsonObject("audioConfig").get("sampleRateHertz").getAsInt());
    }

    @Test
    public void cacheAnswersRepeatsButNotAnotherEncoding() throws Exception {
        WaveNet waveNet = new WaveNet(context, "key");
        byte[] mp3 = await(waveNet.synthesizeToBytes(input("Cached words", true, AudioEncoding.MP3)).test()).values().get(0);
        // Counting after the first call gives the baseline for the next checks.
        int served = synthesizeRequests().size();
        assertArrayEquals(mp3, await(waveNet.synthesizeToBytes(input("Cached words", true, AudioEncoding.MP3)).test()).values().get(0));
        // The repeat is answered from the cache with no new request.
        assertEquals(served, synthesizeRequests().size());
        byte[] wav = await(waveNet.synthesizeToBytes(input("Cached words", true, AudioEncoding.LINEAR16)).test()).values().get(0);
        assertEquals("RIFF", new String(wav, 0, 4));
        // The same text in another encoding misses the cache and costs exactly one more request.
        assertEquals(served + 1, synthesizeRequests().size());
    }

    @Test
    public void networkFailureEndsWithRetrofitExceptionWithoutResponse() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening on it,
        // so the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A client built directly from ClientArgs, so it does not use the base URL setting.
        APIWaveNet api = (APIWaveNet) Client.getClient(new ClientArgs<APIWaveNet>() {
            @Override
            public Class<APIWaveNet> getServiceClass() {
                return APIWaveNet.class;
            }

            @Override
            public String getBaseUrl() {
                return "http://127.0.0.1:" + closedPort + "/v1/";
            }
        });
        RetrofitException e = (RetrofitException) await(api.voices("key").test()).errors().get(0);
        // No HTTP response exists, and the IOException is kept as the cause.
        assertNull(e.getResponse());
        assertTrue(e.getCause() instanceof IOException);
        // The message does not contain the key= query part of the URL.
        assertFalse(e.getMessage().contains("key="));
    }
}
