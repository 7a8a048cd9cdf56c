package no.dravivio.client.gui.addressing;

/**
 * Marks a window that navigates between addresses (a browser window).
 */
public interface INavigational {
}
