/*
 * Stores heartbeat records and returns them as one compressed, encoded string. h() stores the
 * current time and the platform user agent through the storage object r. a() reads the stored
 * results through c(), calls b() on storage, and packs the results into gzipped, URL-safe Base64
 * JSON. Both run their work on the executor and synchronize on this instance. Both return an
 * already-completed task when the context check androidx.core.os.r.a(context) is false.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;
import android.util.Base64OutputStream;

import com.google.android.gms.tasks.l;
import com.google.android.gms.tasks.o;
import com.google.firebase.components.d;
import com.google.firebase.components.q;
import com.google.firebase.inject.b;
import com.google.firebase.platforminfo.i;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class g implements j, k {
   /**
    * Gives worker threads a fixed name so they can be recognized in thread dumps.
    */
   private static final ThreadFactory threadFactory = runnable -> new Thread(runnable, "heartbeat-information-executor");
   private final b storageProvider;
   private final Set heartBeatSources;
   private final Executor executor;
   private final b platformInfoProvider;
   private final Context context;

   private g(final Context context, final String key, final Set sources, final b platformInfoProvider) {
      // The pool keeps no core threads and at most one thread, so queued tasks run one at a time
      // in order and an idle thread ends after 30 seconds. Storage is built lazily by the lambda
      // from the context and the key.
      this(() -> new r(context, key), sources, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory), platformInfoProvider, context);
   }

   public static d g() {
      // Registers the component under g, j and k. The factory builds g from the container's
      // Context, the string from com.google.firebase.d's n() as the storage key, the set of h, and
      // the provider of i.
      return d.d(g.class, j.class, k.class).b(q.h(Context.class)).b(q.h(com.google.firebase.d.class)).b(q.j(h.class)).b(q.i(i.class)).e(container -> new g((Context) container.a(Context.class), ((com.google.firebase.d) container.a(com.google.firebase.d.class)).n(), container.b(h.class), container.c(i.class))).c();
   }

   public l a() {
      // When the context check fails, this completes at once with an empty string and never
      // touches storage.
      return !androidx.core.os.r.a(this.context) ? o.e("") : o.c(this.executor, () -> {
         synchronized (this) {
            r storage = (r) this.storageProvider.get();
            List results = storage.c();
            storage.b();
            JSONArray entries = new JSONArray();
            // Each result becomes an object with "agent" from c() and "dates" from b(). With no
            // results, an empty heartbeats array is still encoded.
            for (int index = 0; index < results.size(); index++) {
               s result = (s) results.get(index);
               JSONObject entry = new JSONObject();
               entry.put("agent", result.c());
               entry.put("dates", new JSONArray(result.b()));
               entries.put(entry);
            }
            JSONObject payload = new JSONObject();
            payload.put("heartbeats", entries);
            payload.put("version", "2");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // 11 = URL_SAFE | NO_WRAP | NO_PADDING
            try (Base64OutputStream base64 = new Base64OutputStream(output, 11);
                 OutputStream gzip = new GZIPOutputStream(base64)) {
               // try-with-resources closes gzip before base64, which writes the gzip trailer and
               // the last Base64 bytes before output is read below.
               gzip.write(payload.toString().getBytes("UTF-8"));
            }
            // Base64 output is plain ASCII, so decoding it as UTF-8 gives the same text.
            return output.toString("UTF-8");
         }
      });
   }

   public l h() {
      // With no heartbeat sources registered, nothing is stored and the task completes with null
      // at once.
      if (this.heartBeatSources.size() <= 0) {
         return o.e(null);
      } else {
         return !androidx.core.os.r.a(this.context) ? o.e(null) : o.c(this.executor, () -> {
            // Uses the same monitor as a(), so a store cannot run between a()'s read and its b()
            // call.
            synchronized (this) {
               ((r) this.storageProvider.get()).e(System.currentTimeMillis(), ((i) this.platformInfoProvider.get()).a());
               return null;
            }
         });
      }
   }

   /**
    * The private constructor delegates here. Package code can call it to supply a different
    * executor or storage provider.
    */
   g(final b storageProvider, final Set heartBeatSources, final Executor executor, final b platformInfoProvider, final Context context) {
      this.storageProvider = storageProvider;
      this.heartBeatSources = heartBeatSources;
      this.executor = executor;
      this.platformInfoProvider = platformInfoProvider;
      this.context = context;
   }
}
