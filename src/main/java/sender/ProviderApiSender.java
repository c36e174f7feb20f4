package sender;

/**
 * HiSilicon command table of the devices whose sp is JUNTAIDA.
 */
public class ProviderApiSender extends ApiSender {
}
