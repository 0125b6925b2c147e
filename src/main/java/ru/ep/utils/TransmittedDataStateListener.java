package ru.ep.utils;

/**
 * Интерфейс для мониторинга состояния передачи данных
 */
public interface TransmittedDataStateListener {

  /**
   * Опросить состояние передачи данных
   * @param bytes - количество переданных байт
   */
  void monitoringTransmittedData(int bytes);

}
