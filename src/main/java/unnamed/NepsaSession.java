/*
 * Sends XPDE requests over a SoapChannel to an ordered pool of endpoint URLs, moving along the
 * pool until one of them answers. The constructor sets the URL order once: mode 2 moves a saved
 * last-alive index to the front, and mode 3 shuffles the URLs. send serializes the request,
 * attaches pending log traces to its first transaction, calls transmit, parses the XML reply and
 * trims the sent traces from the log buffer. transmit can compress and AES-encrypt the payload,
 * walks the URLs starting at the client's counter, saves the index that answered in mode 2, and
 * decrypts and inflates the reply. The client's counter and endpointPath carry state from one
 * transmit to the next.
 */
package unnamed;

import android.content.Context;

import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageHeader;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RequestBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * Sends XPDE requests to NepWEB, iterating over the list of NepWEB URLs.
 */
public final class NepsaSession
{

    /**
     * The URLs used by this channel.
     */
    public final String[] urls;

    /**
     * Last Alive URL index
     * */
    public final AtomicInteger lastAliveIndex = new AtomicInteger(-1);

    /**
     * The XML parser instance.
     */
    public static final Persister persister;

    /**
     * The XpdeResponseParser instance to be used by this channel.
     */
    public XpdeResponseParser responseParser;

    /**
     * Specifies the selection mode of the most suitable URL for this channel.
     * */
    public final int mode;

    /**
     * The application context
     * */
    public final Context appContext;

    /**
     * Indicate whether secure communication should be allowed or not
     * */
    public final boolean allowTLS;

    static {
        // Creates the XML parser instance.
        persister = new Persister(new SerializerSettings(), new Format(0));
    }

    /**
     * Constructor.
     *
     * @param listUrls the list of URLs of NepWEB.
     * @param selectionMode the selection mode of the URL to use.
     * @param context the application context.
     * @param enableTLS whether secure communication is allowed.
     */
    public NepsaSession(final String[] listUrls, final int selectionMode, final Context context, final boolean enableTLS)
    {
        // Stores the parameters.
        urls = listUrls;
        mode = selectionMode;
        appContext = context;
        allowTLS = enableTLS;

        // Stores the list of URLs used by this channel
        if (AppLogger.isLoggable(Level.ALL))
        {
            // The URL list is only logged when there is more than one URL.
            if (urls.length > 1)
            {
                String logString = StringPool.get(-234667524598925L, StringTable.DATA);
                // isFirst makes the separator go between entries and never before the first one.
                boolean isFirst = true;
                for (String url: urls)
                {
                    if (isFirst)
                    {
                        isFirst = false;
                    }
                    else
                    {
                        logString = StringBuilders.of(logString).append(StringPool.get(-234663229631629L, StringTable.DATA)).toString();
                    }
                    logString = StringConcat.concat(logString, url);
                }
                AppLogger.log(StringPool.get(-234646049762445L, StringTable.DATA) + logString);
                AppLogger.log(StringPool.get(-234220848000141L, StringTable.DATA) + mode);
            }
        }

        // Only modes 2 and 3 reorder the URLs. Because urls holds the caller's array itself and
        // not a copy, the caller also sees the new order.
        if(mode == 2){
            if (AppLogger.isLoggable(Level.ALL)) {
                AppLogger.log(StringPool.get(-234457071201421L, StringTable.DATA));
            }
            if(appContext == null){
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.error(StringPool.get(-236338266877069L, StringTable.DATA));
                }
            }else{
                // Ten chars hold any non-negative int, since the largest one, 2147483647, has ten
                // digits. A single read of at most ten chars is therefore enough for the saved
                // index.
                char[] lastAliveIndexChar = new char[10];
                String lastAliveIndexString;
                try (FileInputStream fis = appContext.openFileInput(StringPool.get(-236037619166349L, StringTable.DATA));
                        InputStreamReader isr = new InputStreamReader(fis)) {
                    int size = isr.read(lastAliveIndexChar);

                    // read returns -1 on an empty stream, so an empty file takes the fallback
                    // string instead of building a zero-length value.
                    if(size > 0){
                        lastAliveIndexString = String.valueOf(lastAliveIndexChar, 0, size);
                        if (AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.log(lastAliveIndexString);
                        }
                    }else{
                        lastAliveIndexString = StringPool.get(-235599532502157L, StringTable.DATA);
                    }

                    // A missing file or a non-numeric content throws here. The catch below only
                    // logs it, so lastAliveIndex keeps its initial -1 and no swap happens.
                    lastAliveIndex.set(Integer.parseInt(lastAliveIndexString));
                }catch (Exception e){
                    if (AppLogger.isLoggable(Level.ALL)) {
                        AppLogger.log(StringPool.get(-235595237534861L, StringTable.DATA));
                    }
                }
            }

            // Index 0 is already in front, and -1 means nothing was loaded, so only indexes 1 to
            // length-1 swap. For example, with [A, B, C] and a saved 2, the order becomes [C, B,
            // A].
            if(lastAliveIndex.get() <= urls.length - 1 && lastAliveIndex.get() != -1 && lastAliveIndex.get() !=0 ){
                String tmpUrl = urls[0];
                urls[0] = urls[lastAliveIndex.get()];
                urls[lastAliveIndex.get()] = tmpUrl;
            }
        }
        else if (mode == 3)
        {
            // Shuffles the URLs randomly
            ArrayList<String> remainingUrls = new ArrayList<>(urls.length);
            // The copy is the pool of URLs not yet placed; the array itself is then refilled from
            // its last slot back to its first.
            for (int i = 0; i < urls.length; i++)
            {
                remainingUrls.add(urls[i]);
            }
            for (int i = remainingUrls.size() - 1; i >= 0; i--)
            {
                // Each pass draws from the shrinking pool and removes the pick. With 3 URLs the
                // draws come from 3, then 2, then 1 candidates, so every URL is placed exactly
                // once.
                int index = new Random().nextInt(remainingUrls.size());
                urls[i] = remainingUrls.get(index);
                remainingUrls.remove(index);
            }
        }

        // Logs the resulting order of the URLs
        if (AppLogger.isLoggable(Level.ALL) && urls.length > 1)
        {
            // This logs the order after reordering, so it can be compared with the list logged
            // before.
            String logString = StringPool.get(-234311042313357L, StringTable.DATA);
            boolean isFirst = true;
            for (String url: urls)
            {
                if (isFirst)
                {
                    isFirst = false;
                }
                else
                {
                    logString = StringBuilders.of(logString).append(StringPool.get(-234306747346061L, StringTable.DATA)).toString();
                }
                logString = StringConcat.concat(logString, url);
            }
            AppLogger.log(StringPool.get(-234358286953613L, StringTable.DATA) + logString);
        }
    }

    /**
     * Serializes the given response into XML.
     *
     * @param response the response to serialize.
     * @return the XML representation of the response.
     */
    public static String serialize(final XPDEResponse response)
    {
        // On failure serialize never throws; it logs the exception and returns a fixed pooled
        // string instead of XML.
        try
        {
            final StringWriter writer = new StringWriter();
            persister.write(response, writer);
            return writer.toString();
        }
        catch (Exception e)
        {
            StringPool.logException(-235530813025421L, new StringBuilder(), e, AppLogger.INSTANCE);
            return StringPool.get(-235547992894605L, StringTable.DATA);
        }
    }

    /**
     * Sends the given <i>XPDERequest</i> instance to the NepWEB used by this session.
     *
     * @param client    the client used to perform the call
     * @param request   the request to send
     * @return the XPDEResponse instance
     * @throws Exception  if an error occurs parsing the response or performing the request
     */
    public final XPDEResponse send(SoapChannel client, final XPDERequest request) throws Exception
    {
        // INDICATES WHETHER THE CURRENT VERSION OF THE LIBRARY ALLOWS SECURE TRANSPORT
        client.secureCommunication = allowTLS;
        StringTable.resolve(-234852208192653L);

        // Gets the content of the log buffer
        try
        {
            // markedPosition records how much of the buffer goes into this request. After a parsed
            // reply only that prefix is deleted, so lines logged during the call are kept for the
            // next request.
            final String traces = AppLogger.buffer.toString();
            AppLogger.markedPosition = traces.length();
            if (traces.length() > 0)
            {
                if (request != null)
                {
                    // Put traces in the XPDE request
                    RequestBody requestBody = request.getRequestBody();
                    if (requestBody != null)
                    {
                        List<TransactionData> listTransactionData = requestBody.getTransactionDataList();
                        // Traces are attached only to the first transaction of the body; requests
                        // without one are sent without traces.
                        if ((listTransactionData != null) && (!listTransactionData.isEmpty()))
                        {
                            TransactionData transactionData = listTransactionData.get(0);
                            if (transactionData != null)
                            {
                                String appTagsValue = transactionData.getAppTags();
                                if (appTagsValue == null)
                                {
                                    // A null appTags is replaced by the pooled default so that the
                                    // TLV can be appended to it.
                                    appTagsValue = StringPool.get(-235809985899661L, StringTable.DATA);
                                }

                                // Creates the TLV container containing the log
                                TlvContainer container;
                                // The traces are encoded as ISO-8859-1 bytes, compressed and
                                // hex-encoded under tag -538738374. That container is then nested
                                // as the value of tag 16769147.
                                container = new TlvContainer(0);
                                container.add(-538738374, ByteUtil.toHexString(AesOperations.compress(traces.getBytes(StandardCharsets.ISO_8859_1))));

                                TlvContainer errorContainer = new TlvContainer(0);
                                errorContainer.add(16769147, container.toString());

                                // The nested container is appended after any tags that are already
                                // present, so existing appTags content is kept.
                                transactionData.setAppTags(appTagsValue + errorContainer.toString());

                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while attaching traces is only logged; the request is still sent without
            // them.
            StringPool.logException(-235805690932365L, new StringBuilder(), e, AppLogger.INSTANCE);
        }

        final StringWriter requestWriter = new StringWriter();
        // Unlike serialize(), a failure here propagates to the caller of send.
        persister.write(request, requestWriter);
        final String xpdeRequest = requestWriter.toString();

        // Logs the payload length (if enabled)
        if (AppLogger.isLoggable(Level.INFO))
        {
            AppLogger.log( StringPool.get(-234929517603981L, StringTable.DATA) + xpdeRequest.length() + StringPool.get(-234491430939789L, StringTable.DATA) );
        }

        // Sends the request to the POS
        byte[] xmlResponse = transmit(client, xpdeRequest.getBytes(), true, 90000);
        // A null reply returns before the buffer is trimmed, so the same traces are attached again
        // on the next send.
        if (xmlResponse == null)
        {
            return null;
        }

        // Both the request bytes and this decoding use the platform default charset.
        final String xmlResponseInString = new String(xmlResponse);

        // Logs the payload length (if enabled)
        if (AppLogger.isLoggable(Level.INFO))
        {
            AppLogger.log( StringPool.get(-234530085645453L, StringTable.DATA) + xmlResponseInString.length() + StringPool.get(-234628869893261L, StringTable.DATA) );
        }

        XPDEResponse response = null;

        // Parses the XML input into an XPDEResponse instance
        response = persister.read(XPDEResponse.class, new StringReader(xmlResponseInString));

        // Removes the marked part of the log buffer
        if (AppLogger.markedPosition <= AppLogger.buffer.length())
        {
            // The guard skips the deletion when the buffer is now shorter than the recorded mark.
            AppLogger.buffer.delete(0, AppLogger.markedPosition);
        }
        AppLogger.markedPosition = 0;

        if (response != null)
        {
            try
            {
                MessageHeader messageHeader = response.getMessageHeader();
                if (messageHeader != null)
                {
                    String messageType = messageHeader.getMessageType();
                    // A matching message type clears the pending flag and flushes. The auth-error
                    // tag below can then set the flag again.
                    if ((messageType != null) && (messageType.contentEquals(StringPool.get(-235363309300877L, StringTable.DATA))))
                    {
                        AppLogger.pending = false;
                        AppLogger.flush();

                        ResponseBody responseBody = response.getResponseBody();
                        if (responseBody != null)
                        {
                            List<TransactionData> listTransactionData = responseBody.getTransactionDataList();
                            if ((listTransactionData != null) && (!listTransactionData.isEmpty()))
                            {
                                TransactionData transactionDataResponse = listTransactionData.get(0);
                                if (transactionDataResponse != null)
                                {
                                    String appTags = transactionDataResponse.getAppTags();
                                    if (appTags != null)
                                    {
                                        // The reply is read from the same tag 16769147 that the
                                        // request used for traces, and tag 14672509 is looked for
                                        // inside it.
                                        TlvContainer container = new TlvContainer(appTags, 0);
                                        Tlv errorContainerTlv = container.find(16769147);
                                        if (errorContainerTlv != null)
                                        {
                                            TlvContainer errorContainer = new TlvContainer(errorContainerTlv.value);
                                            Tlv authErrorTlv = errorContainer.find(14672509);
                                            if (authErrorTlv != null)
                                            {
                                                int authError = TlvContainer.toInt(authErrorTlv.value);
                                                // Any non-zero value marks the log as pending; 0
                                                // clears it. When the tag is absent, the state set
                                                // above stays.
                                                if (authError != 0)
                                                {
                                                    AppLogger.pending = true;
                                                    AppLogger.flush();
                                                }
                                                else
                                                {
                                                    AppLogger.pending = false;
                                                    AppLogger.flush();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Failures while reading the reply tags are only logged; the parsed response is
                // still returned.
                StringPool.logException(-235337539497101L, new StringBuilder(), e, AppLogger.INSTANCE);
            }
        }
        return response;
    }

    /**
     * Returns the parser used by this NepSA channel.
     *
     * @return the parser used by this channel.
     */
    public final XpdeResponseParser getResponseParser()
    {
        // Returns whatever was assigned to the public responseParser field, which is null until
        // something assigns it.
        return responseParser;
    }

    /**
     * Sends the given payload to NepWEB. This method starts with the URL at the pending index of the client, and
     * iterates over the rest of the NepWEB pool until the payload is successfully transmitted.
     *
     * @param client              the client used to perform the call.
     * @param dataToSend          the SOAP payload to send.
     * @param isTestSession       enables compression and encryption of the payload when the client is secure.
     * @param readTimeout         the read timeout (in milliseconds).
     * @return the response received from NepWEB.
     * @throws Exception if the payload could not be transmitted.
     */
    public final byte[] transmit(SoapChannel client, final byte[] dataToSend, final Boolean isTestSession, final int readTimeout) throws Exception
    {
        final int urlsCount = urls.length;
        // Unboxing a null isTestSession throws a NullPointerException here.
        final boolean testSession = isTestSession;
        Exception caughtException = null;

        boolean callFailed = true;
        // Traverses the list of URLs while all have not been transmitted
        byte[] responseData = null;

        // The raw payload is set first; the block below replaces it only when both secure and
        // testSession are true.
        client.soapPayload = dataToSend;
        client.readTimeout = readTimeout;
        final boolean secure = client.secureCommunication;

        if (secure && testSession && (dataToSend != null))
        {
            // The payload is compressed before encryption; the reply path reverses this by
            // decrypting first and then inflating.
            byte[] gzipData = AesOperations.compress(dataToSend);
            client.soapPayload = gzipData;
            byte[] encryptedData;
            try
            {
                SoapChannel.initKeys();
                // initKeys runs before the key material is read, and the same 16-byte IV and
                // 32-byte key are used again to decrypt the reply.
                IvParameterSpec ivSpec = new IvParameterSpec(SoapChannel.keyMaterial16);
                SecretKeySpec keySpec = new SecretKeySpec(SoapChannel.keyMaterial32, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                encryptedData = cipher.doFinal(gzipData);
            }
            catch (Exception e)
            {
                if (e.getMessage() != null)
                {
                    AppLogger.error(e.getMessage());
                }
                else
                {
                    ExceptionLogger.log("aesEncrypt()", e, AppLogger.INSTANCE);
                }
                // When encryption fails the payload becomes null, and the URL loop still runs with
                // it.
                encryptedData = null;
            }
            client.soapPayload = encryptedData;
        }

        do
        {
            // Ensure that the URL index is coherent
            if ((client.counter < 0) || (client.counter > urlsCount - 1))
            {
                // The counter persists on the client between calls. With 3 URLs, a counter of 3 or
                // -1 throws here before any call is made.
                throw new Exception("The NepWEB URL index is not correct: " + client.counter);
            }

            // Gets the current NepWEB URL to process
            final String url = urls[client.counter];

            String realUrl = url;

            // Updates the URL to send the payload to, and calls the WebMethod.
            // If the URL starts with 'http://', we take it out of the string.
            if (url.startsWith("http://"))
            {
                realUrl = realUrl.substring(7);
            }

            if (realUrl.startsWith("https://"))
            {
                realUrl = realUrl.substring(8);
            }

            final int slashPosition = realUrl.indexOf('/');
            if (slashPosition <= 0)
            {
                throw new Exception("The format of the NepWEB URL at index "
                        + client.counter + " is invalid: " + realUrl);
            }

            final String ipAddressAndPort = realUrl.substring(0, slashPosition);
            final String service = realUrl.substring(slashPosition);

            if (AppLogger.isLoggable(Level.INFO))
            {
                AppLogger.log( "NepsaChannel.callWebMethod - IP:port: " + ipAddressAndPort + " - URL: " + service);
            }

            // Makes the SOAP call to the current WebService
            SoapResult callResult;

            // recreateFactory is true only when the stripped URL differs from the one used last
            // time. This flag also decides below whether a success is saved as the last alive
            // index.
            client.recreateFactory = false;

            if (client.endpointPath == null || !realUrl.contentEquals(client.endpointPath))
            {
                client.endpointPath = realUrl;
                client.recreateFactory = true;
            }

            try
            {
                // An exception from soapCall is treated like result 39, so the next URL is tried.
                // Only the first exception is kept, to be rethrown if every URL fails.
                callResult = client.soapCall(ipAddressAndPort, testSession, service);
            }
            catch (Exception e)
            {
                if (caughtException == null)
                {
                    caughtException = e;
                }
                AppLogger.error( "NepsaChannel.callWebMethod() " + e.toString() );
                callResult = new SoapResult();
                callResult.callResponse = 39;
            }

            switch (callResult.callResponse)
            {
                // Results -1 and 0 end the whole transmit at once, without trying other URLs.
                case -1:
                case 0:
                {
                    throw new Exception("Unable to send 'CallWS' request to the POS");
                }
                case 5:
                {
                    // A timeout also ends the transmit without failing over to another URL.
                    throw new SocketTimeoutException("Timeout on 'CallWS' request");
                }
                case 39:
                {
                    AppLogger.log( "Try another URL (if any)" );
                    // With 3 URLs, a failure at counter 0 or 1 moves on to the next URL. A failure
                    // at counter 2 resets the counter to 0 and throws, so the next transmit starts
                    // again from the first URL.
                    if (client.counter < (urlsCount - 1))
                    {
                        if (AppLogger.isLoggable(Level.INFO))
                        {
                            AppLogger.log( "Try next URL..." );
                        }
                        client.counter = client.counter + 1;
                        client.recreateFactory = true;
                    }
                    else
                    {
                        client.counter = 0;
                        client.recreateFactory = false;
                        final Exception allUrlFailedException = new Exception( "All NepWEB URL have been tried without success." );

                        if (caughtException != null)
                        {
                            // Logs the 'all-failed' message and throws the original exception
                            AppLogger.error( "NepsaChannel.callWebMethod() " + allUrlFailedException.getMessage() );
                        }
                        else
                        {
                            caughtException = allUrlFailedException;
                        }
                        // The first exception from soapCall takes priority. The generic all-failed
                        // exception is only thrown when no call actually threw.
                        throw caughtException;
                    }
                    break;
                }
                case 1:
                {
                    callFailed = false;

                    // Save last alive URL Index if needed
                    if ((client.recreateFactory) && mode == 2)
                    {
                        // The index is saved only in mode 2 and only when this success came from a
                        // different URL than the previous call. Repeated successes on the same URL
                        // skip the file write.
                        lastAliveIndex.set(client.counter);

                        if (AppLogger.isLoggable(Level.ALL))
                        {
                            AppLogger.log("Save last alive URL index: " + lastAliveIndex);
                        }

                        // Saves the last alive NepWEB url index in a file
                        if (appContext == null)
                        {
                            if (AppLogger.isLoggable(Level.ALL))
                            {
                                AppLogger.error("The application context given to the library is null.");
                            }
                        }
                        else
                        {
                            FileOutputStream fos = null;
                            OutputStreamWriter writer = null;

                            try
                            {
                                // Creating the input file
                                fos = appContext.openFileOutput("LastAliveUrlIndex.dat", Context.MODE_PRIVATE);

                                // WRITE LAST ALIVE INDEX IN INTERNAL STORAGE
                                fos.flush();
                                // The file is opened in private mode, which replaces its content,
                                // so it always holds just the latest index as decimal text.
                                writer = new OutputStreamWriter(fos);
                                writer.write(Integer.toString(lastAliveIndex.get()));
                                writer.flush();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                if (AppLogger.isLoggable(Level.ALL))
                                {
                                    AppLogger.error("Failed to write data in LastAliveUrlIndex.dat");
                                }
                            }finally {
                                try {
                                    // close the output stream safely in the finally block
                                    if (writer != null) writer.close();
                                    if (fos != null) fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (AppLogger.isLoggable(Level.ALL))
                                    {
                                        AppLogger.error("Failed to save data in LastAliveUrlIndex.dat");
                                    }
                                }
                            }
                        }
                    }
                    // End of saving last Alive url

                    // Stores the received data
                    responseData = callResult.response;
                    // callFailed is now false, so the loop ends with this response.
                    break;
                }
            }
        }
        while (callFailed);

        // Try to decrypt received body only if it is not empty
        if ((responseData != null) && secure && testSession)
        {
            // Decrypting response
            try
            {
                // Decryption mirrors the encryption above, with the same key material and the
                // CBC/PKCS5 transformation.
                SoapChannel.initKeys();
                IvParameterSpec ivSpec = new IvParameterSpec(SoapChannel.keyMaterial16);
                SecretKeySpec keySpec = new SecretKeySpec(SoapChannel.keyMaterial32, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                responseData = cipher.doFinal(responseData);
            }
            catch (Exception e)
            {
                if (e.getMessage() != null)
                {
                    AppLogger.error(e.getMessage());
                }
                else
                {
                    ExceptionLogger.log("aesDecrypt()", e, AppLogger.INSTANCE);
                }
                // A decryption failure only nulls the data. The method then returns null at the
                // end without throwing the caught exception.
                responseData = null;
            }

            if (responseData != null)
            {
                Inflater inflater = new Inflater();
                inflater.setInput(responseData);

                // The output stream is sized from the compressed length and grows as needed while
                // inflating.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream(responseData.length);
                byte[] buffer = new byte[1024];

                while (!inflater.finished())
                {
                    try
                    {
                        int count = inflater.inflate(buffer);
                        // A zero count means the inflater needs more input or a dictionary.
                        // Breaking here avoids looping forever on truncated data and keeps
                        // whatever was inflated so far.
                        if (count != 0)
                        {
                            outputStream.write(buffer, 0, count);
                        }
                        else
                        {
                            break;
                        }
                    }
                    catch (DataFormatException e)
                    {
                        // Corrupt compressed data releases the inflater and returns null instead
                        // of throwing.
                        AppLogger.error( StringPool.get(-423276718435469L, StringTable.DATA) + e.getMessage());
                        inflater.end();
                        return null;
                    }
                }
                try
                {
                    outputStream.close();
                    inflater.end();
                }
                catch (Exception e)
                {
                    AppLogger.error( StringPool.get(-422774207261837L, StringTable.DATA) + e.getMessage());
                    return null;
                }

                responseData = outputStream.toByteArray();
            }
        }
        else if (responseData == null)
        {
            // The NepWEB session has failed.
            if (caughtException != null)
            {
                // If an exception occurred at some point during the session, it has to be thrown first
                throw caughtException;
            }
            else
            {
                // Else return simply the 'null' pointer
                return null;
            }
        }
        // This is the decrypted and inflated data when secure test sessions are used, and the raw
        // reply otherwise.
        return responseData;
    }
}
