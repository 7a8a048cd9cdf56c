/*
 * Mask formatter for CBKLM input: only digits, '/' and '.' can be typed, unfilled mask slots show
 * '0', invalid edits are refused, and a bad mask is logged rather than thrown.
 */
package no.dravivio.client.appl.alarmgenerator;

import java.text.ParseException;

import javax.swing.text.MaskFormatter;

import no.dravivio.common.Logger;

public class CBKLMFormatter extends MaskFormatter {
    public CBKLMFormatter(String mask)
    {
       super();
       setValidCharacters( "0123456789/." );
       setPlaceholderCharacter('0');
       setAllowsInvalid(false);
       try {
            setMask(mask);
        } catch (ParseException e) {
            Logger.getLogger().error("Unable to parse CBKLM format "+mask,e);
        }

    }
}
