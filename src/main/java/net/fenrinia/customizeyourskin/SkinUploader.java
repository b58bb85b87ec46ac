/*
 * Uploads a skin image as a multipart/form-data POST on a background thread started by
 * CompletableFuture.runAsync. It authenticates with the token from
 * class_310.method_1551().method_1548().method_1674(). The image is written to a temp PNG and read
 * back as the file part after a "variant" part, and the temp file is deleted in finally. Status
 * 200 schedules onSuccess, while other statuses and exceptions schedule onError, both through
 * class_310's execute. The early token check instead calls onError directly on the worker thread.
 */
package net.fenrinia.customizeyourskin;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1011;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public class SkinUploader {
    /**
     * This is the default endpoint; setting the system property customizeyourskin.skinApiUrl
     * replaces it.
     */
    private static final String MOJANG_API_URL = "https://api.minecraftservices.com/minecraft/profile/skins";

    public static void uploadSkin(class_1011 skinImage, String modelType, Runnable onSuccess, Runnable onError) {
        CompletableFuture.runAsync(() -> {
            Path tempFile = null;
            try {
                String accessToken = class_310.method_1551().method_1548().method_1674();

                System.out.println("DEBUG: Токен длина: " + (accessToken == null ? "null" : accessToken.length()));

                // A null token or one under 10 characters stops the upload before any file or
                // network work.
                if (accessToken == null || accessToken.length() < 10) {
                    printError("Ошибка: Невалидный токен сессии (Вы в среде разработки или на пиратке?)");
                    onError.run();
                    return;
                }

                tempFile = Files.createTempFile("skin_upload", ".png");
                skinImage.method_4314(tempFile);

                // A random UUID gives a boundary string that is unlikely to appear inside the PNG
                // bytes.
                String boundary = "---" + UUID.randomUUID();
                List<byte[]> bodyParts = new ArrayList<>();

                addPart(bodyParts, boundary, "variant", modelType.getBytes(StandardCharsets.UTF_8), null);
                addPart(bodyParts, boundary, "file", Files.readAllBytes(tempFile), "skin.png");
                // The closing delimiter is the boundary with a trailing "--", which ends the
                // multipart body.
                bodyParts.add(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

                // The parts are joined into one array for ofByteArray. For example, pieces of 50,
                // 5, 2, 120, 1000, 2 and 40 bytes give a 1219-byte body, each copied in at the
                // running offset.
                int totalSize = bodyParts.stream().mapToInt(b -> b.length).sum();
                byte[] finalBody = new byte[totalSize];
                int offset = 0;
                for (byte[] part : bodyParts) {
                    System.arraycopy(part, 0, finalBody, offset, part.length);
                    offset += part.length;
                }

                HttpClient client = HttpClient.newHttpClient();
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(System.getProperty("customizeyourskin.skinApiUrl", MOJANG_API_URL)))
                        .header("Authorization", "Bearer " + accessToken)
                        .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                        .POST(HttpRequest.BodyPublishers.ofByteArray(finalBody))
                        .build();

                System.out.println("DEBUG: Отправка запроса на Mojang...");
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                System.out.println("DEBUG: Ответ сервера: " + response.statusCode());
                System.out.println("DEBUG: Тело ответа: " + response.body());

                // Only exactly 200 counts as success; any other code, including other 2xx values,
                // takes the error branch.
                if (response.statusCode() == 200) {

                    class_310.method_1551().execute(onSuccess);
                } else {
                    // The message starts with the status code. Codes 401, 429 and 400 each append
                    // their own explanation, and any other code gets the bare number.
                    String msg = "Ошибка " + response.statusCode();
                    if (response.statusCode() == 401) msg += " (Нет лицензии/Авторизации)";
                    if (response.statusCode() == 429) msg += " (Слишком часто меняете скин)";
                    if (response.statusCode() == 400) msg += " (Неверный формат картинки)";

                    printError(msg);
                    class_310.method_1551().execute(onError);
                }

            } catch (Exception e) {
                e.printStackTrace();
                printError("Ошибка соединения: " + e.getMessage());
                class_310.method_1551().execute(onError);
            } finally {
                // This runs on every exit path, including the early token return, where tempFile
                // is still null and nothing is deleted. A failed delete is ignored.
                if (tempFile != null) try { Files.deleteIfExists(tempFile); } catch (Exception ignored) {}
            }
        });
    }

    /**
     * Each part is written as a delimiter line and a Content-Disposition header, followed by a
     * blank line, the raw bytes and a trailing CRLF. When filename is given, the header also
     * carries that filename and an image/png Content-Type. The trailing CRLF comes before the next
     * delimiter or the closing one.
     */
    private static void addPart(List<byte[]> parts, String boundary, String name, byte[] data, String filename) {
        String header = "--" + boundary + "\r\n";
        header += "Content-Disposition: form-data; name=\"" + name + "\"";
        if (filename != null) header += "; filename=\"" + filename + "\"";
        header += "\r\n";
        if (filename != null) header += "Content-Type: image/png\r\n";
        header += "\r\n";

        parts.add(header.getBytes(StandardCharsets.UTF_8));
        parts.add(data);
        parts.add("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Defers to class_310's execute and drops the text if field_1724 is null at that moment.
     * Otherwise the text is sent with a §c prefix and a [SkinUploader] tag.
     */
    private static void printError(String text) {
        class_310.method_1551().execute(() -> {
            if (class_310.method_1551().field_1724 != null) {
                class_310.method_1551().field_1724.method_7353(class_2561.method_30163("§c[SkinUploader] " + text), false);
            }
        });
    }
}
