package sdk.network.repository.collectors.connectivity;

import sdk.data.model.ConnectivityInfo;

/**
 * Слушатель событий сети
 */
public interface ConnectivityListener {
    /**
     * Вызывается при изменении состояния подключения.
     */
    void onConnectivityChanged(ConnectivityInfo connectivityInfo);
}
