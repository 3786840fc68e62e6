/*
 * Stand-in for Google Cloud Text-to-Speech v1 (https://texttospeech.googleapis.com/v1/), served by
 * LocalWebServices. GET voices lists the voices of tts-voices.json (those of one languageCode when
 * asked). POST text:synthesize speaks input.text, or input.ssml, with espeak-ng (Debian package
 * espeak-ng) in the voice's language, its gender picking a male or female variant, and encodes it
 * as audioConfig.audioEncoding asks: LINEAR16 (a WAV file), MP3 (lame) or OGG_OPUS (opusenc, from
 * opus-tools); audioContent is that audio in base64. The audio is at the voice's natural sample
 * rate (sampleRateHertz is not applied). A call without a key parameter gets the API's 403
 * PERMISSION_DENIED; the stand-in can't check keys with Google, so any other key is accepted.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class TextToSpeechApi implements LocalWebServices.Handler {
    private final List<JsonObject> voices = new ArrayList<>();

    TextToSpeechApi() throws IOException {
        try (InputStream in = TextToSpeechApi.class.getResourceAsStream("tts-voices.json")) {
            JsonObject data = LocalWebServices.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            for (JsonElement voice : data.getAsJsonArray("voices")) {
                voices.add(voice.getAsJsonObject());
            }
        }
    }

    @Override
    public LocalWebServices.Response handle(LocalWebServices.Request request) throws Exception {
        boolean listVoices = request.method.equals("GET") && request.path.equals("voices");
        boolean synthesize = request.method.equals("POST") && request.path.equals("text:synthesize");
        if (!listVoices && !synthesize) {
            return LocalWebServices.Response.googleError(404, "NOT_FOUND", "Method not found.");
        }
        String key = request.query.get("key");
        if (key == null || key.isEmpty()) {
            return LocalWebServices.Response.googleError(403, "PERMISSION_DENIED",
                    "Method doesn't allow unregistered callers (callers without established identity). Please use API Key or other form of API consumer identity to call this API.");
        }
        return listVoices ? voices(request.query.get("languageCode")) : synthesize(LocalWebServices.GSON.fromJson(request.bodyText(), JsonObject.class));
    }

    private LocalWebServices.Response voices(String languageCode) {
        JsonArray list = new JsonArray();
        for (JsonObject voice : voices) {
            if (languageCode == null || languageOf(voice).equalsIgnoreCase(languageCode)) list.add(voice);
        }
        JsonObject body = new JsonObject();
        body.add("voices", list);
        return LocalWebServices.Response.json(200, body);
    }

    private LocalWebServices.Response synthesize(JsonObject body) throws Exception {
        JsonObject input = body == null ? null : body.getAsJsonObject("input");
        String text = input == null ? null : string(input, "text");
        String ssml = input == null ? null : string(input, "ssml");
        if (text == null && ssml == null) {
            return invalid("Either `input.text` or `input.ssml` needs to be set.");
        }
        JsonObject voice = findVoice(body.getAsJsonObject("voice"));
        if (voice == null) {
            return invalid("Voice does not exist or does not match the language code.");
        }
        JsonObject audioConfig = body.getAsJsonObject("audioConfig");
        String encoding = audioConfig == null ? null : string(audioConfig, "audioEncoding");
        if (encoding == null) {
            return invalid("AudioConfig.audio_encoding is required.");
        }
        byte[] wav = espeak(voice, text != null ? text : ssml, ssml != null);
        byte[] audio;
        switch (encoding) {
            case "LINEAR16":
                audio = wav;
                break;
            case "MP3":
                audio = run(wav, "lame", "--quiet", "-", "-");
                break;
            case "OGG_OPUS":
                audio = run(wav, "opusenc", "--quiet", "-", "-");
                break;
            default:
                return invalid("This stand-in makes LINEAR16, MP3 and OGG_OPUS audio, not " + encoding + ".");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("audioContent", Base64.getEncoder().encodeToString(audio));
        return LocalWebServices.Response.json(200, answer);
    }

    /**
     * By name when given (its language code, when also given, must match), else the first voice of
     * the language code (and gender, when given).
     */
    private JsonObject findVoice(JsonObject asked) {
        if (asked == null) return null;
        String name = string(asked, "name");
        String languageCode = string(asked, "languageCode");
        String gender = string(asked, "ssmlGender");
        for (JsonObject voice : voices) {
            boolean languageMatches = languageCode == null || languageOf(voice).equalsIgnoreCase(languageCode);
            if (name != null ? name.equals(string(voice, "name")) && languageMatches
                    : languageCode != null && languageMatches && (gender == null || gender.equals(string(voice, "ssmlGender")))) {
                return voice;
            }
        }
        return null;
    }

    /**
     * espeak-ng's WAV, with the RIFF and data sizes that it leaves open when writing to a pipe.
     */
    private static byte[] espeak(JsonObject voice, String text, boolean ssml) throws Exception {
        String gender = string(voice, "ssmlGender");
        String espeakVoice = languageOf(voice).toLowerCase() + ("FEMALE".equals(gender) ? "+f3" : "MALE".equals(gender) ? "+m3" : "");
        List<String> command = new ArrayList<>(List.of("espeak-ng", "-v", espeakVoice, "--stdin", "--stdout"));
        if (ssml) command.add("-m");
        byte[] wav = run(text.getBytes(StandardCharsets.UTF_8), command.toArray(new String[0]));
        if (wav.length >= 44 && new String(wav, 36, 4, StandardCharsets.US_ASCII).equals("data")) {
            ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            header.putInt(4, wav.length - 8);
            header.putInt(40, wav.length - 44);
        }
        return wav;
    }

    private static byte[] run(byte[] stdin, String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Thread writer = new Thread(() -> {
            try (OutputStream out = process.getOutputStream()) {
                out.write(stdin);
            } catch (IOException ignored) {
            }
        });
        writer.start();
        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(stdout);
        }
        writer.join();
        if (process.waitFor() != 0) throw new IOException(command[0] + " failed with exit code " + process.exitValue());
        return stdout.toByteArray();
    }

    private static String languageOf(JsonObject voice) {
        return voice.getAsJsonArray("languageCodes").get(0).getAsString();
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static LocalWebServices.Response invalid(String message) {
        return LocalWebServices.Response.googleError(400, "INVALID_ARGUMENT", message);
    }
}
