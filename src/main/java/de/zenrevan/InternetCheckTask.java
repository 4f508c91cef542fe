package de.zenrevan;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {
    public interface ResultListener {
        void onResult(Boolean result);
    }
    public ResultListener listener;

    public InternetCheckTask(ResultListener lst) {
        listener = lst;
        // Construction starts the task at once, so listener must be usable before it is passed in.
        execute();
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            Socket socket = new Socket();
            // A TCP connect to port 53 within 1500 ms counts as internet reachable. Any I/O
            // failure or timeout counts as not reachable.
            socket.connect(
                new InetSocketAddress("8.8.8.8", 53),
                1500
            );
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Runs on the main thread once doInBackground returns.
        listener.onResult(result);
    }
}
