package com.selsavia.arch.workflowctl;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.unrecoverable.ParameterAssertionException;
import com.selsavia.arch.util.types.StringHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CommonParameterHelper {

    private static final int STORE_SCALE = StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyDecimals();
    
    public static final String PIPE_SEPARATOR="";
    
    public static final String PIPE_SEPARATOR_REGEX=unmask(maskedChars(""));
    
    
    public static boolean stopEarly = false;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[8];
        strings[0] = unmask(maskedChars(""));
        strings[1] = unmask(maskedChars(""));
        strings[2] = unmask(maskedChars(""));
        strings[3] = unmask(maskedChars(""));
        strings[4] = unmask(maskedChars(""));
        strings[5] = unmask(maskedChars(""));
        strings[6] = unmask(maskedChars(""));
        strings[7] = unmask(maskedChars(""));
        STRINGS = strings;
    }

    /**
     * Valida si el total de parámetros recibidos es igual al total esperado.
     * 
     * @param parameters
     * @param total
     */
    public static void validateTotalOfIncomingParameters(final String[] parameters, final int total) {
        int incomingCount = parameters == null ? 0 : parameters.length;
        if (incomingCount != total)
            throw new ParameterAssertionException(STRINGS[0], 
                    new Object[] {new Integer(incomingCount), new Integer(total)});
    }
    
    public static void validateMinimumIncomingParameters(final String[] parameters, final int minimumParameters) {
        int incomingCount = parameters == null ? 0 : parameters.length;
        if (incomingCount < minimumParameters)
            throw new ParameterAssertionException(STRINGS[0], 
                    new Object[] {new Integer(incomingCount), new Integer(minimumParameters)});
    }

    /**
     * Valida si un elemento del arreglo de parámetros es null.
     * 
     * @param parameters
     *            arreglo de parámetros de tipo java.lang.String
     * @param position
     *            la posición (empezando desde cero) dentro del arreglo de
     *            parámetros que se va a validar.
     */
    public static void verifyNullState(final String[] parameters, final int position) {
        if (parameters[position] == null)
            throw new ParameterAssertionException(STRINGS[5], new Object[] { new Integer(position) });
    }

    /**
     * Obtiene el contenido de un parámetro.
     * 
     * @param parameter
     *            un arreglo de objetos java.lang.String.
     * @param position
     *            la posición del parámetro dentro del arreglo parameter que
     *            corresponde a algún tipo de código o valor.
     * @return un objeto java.lang.String.
     */
    public static String parseToString(final String[] parameter, final int position) {
        return parseToString(parameter, position, false);
    }

    /**
     * Obtiene el contenido de un parámetro.
     * 
     * @param parameter
     *            un arreglo de objetos java.lang.String.
     * @param position
     *            la posición del parámetro dentro del arreglo parameter que
     *            corresponde a algún tipo de código o valor.
     * @param dontFail
     *            true si se debe saltar la validación de contenido null del
     *            parámetro en la posición dada.
     * @return un objeto java.lang.String.
     */
    public static String parseToString(final String[] parameter, final int position, final boolean dontFail) {
        if ( ! dontFail )
            verifyNullState(parameter, position);

        return parameter[position];
    }

    /**
     * Obtiene el contenido de un parámetro.
     * @param parameter arreglo de parametros.
     * @param position posicion dentro de la cadena.
     * @param defaultValue valor por defecto si la cadena llegase nula o vacía.
     * @return el valor tipo String de un parametro, si fuera null o vacío, se obtiene el valor por
     * defecto dado.
     */
    public static String parseToString(String[] parameter, final int position, final String defaultValue) {
        boolean contains =   parameter != null
	                      && parameter.length > position
	                      && parameter[position] != null
	                      && ! "".equals(parameter[position]);
        return (contains) ? parameter[position] : defaultValue;
    }
    
    /**
     * Convierte el parámetro en una cadena de caracteres separada por el
     * delimitador por defecto y la convierte en un arreglo de valores.
     * 
     * @param parameter
     *            arreglo de parámetros de tipo java.lang.String.
     * @param position
     *            la posición del parámetro dentro del arreglo parameter que
     *            corresponde a algún tipo de código o valor.
     */
    public static String[] parseToStringArray(final String[] parameter, final int position) {
        return parseToStringArray(parameter, position, false);
    }

    /**
     * Convierte el parámetro en una cadena de caracteres separada por el
     * delimitador dado y la convierte en un arreglo de valores.
     * 
     * @param parameter
     *            arreglo de parámetros de tipo java.lang.String.
     * @param position
     *            la posición del parámetro dentro del arreglo parameter que
     *            corresponde a algún tipo de código o valor.
     * @param separator
     *            un caracter separador de cadenas o valores.
     */
    public static String[] parseToStringArray(final String[] parameter, final int position, final char separator) {
        return parseToStringArray(parameter, position, false, separator);
    }

    /**
     * Convierte el parámetro en una cadena de caracteres separada por el
     * delimitador por defecto y la convierte en un arreglo de valores.
     * 
     * @param parameter
     *            arreglo de parámetros de tipo java.lang.String.
     * @param position
     *            la posición del parámetro dentro del arreglo parameter que
     *            corresponde a algún tipo de código o valor.
     * @param dontFail
     *            true si se debe saltar la validación de contenido null del
     *            parámetro en la posición dada.
     */
    public static String[] parseToStringArray(final String[] parameter, final int position, final boolean dontFail) {
        return parseToStringArray(parameter, position, dontFail, '|');
    }

    /**
     * Convierte el parámetro en una cadena de caracteres separada por el
     * delimitador dado y la convierte en un arreglo de valores.
     * 
     * @param parameter
     *            arreglo de parámetros de tipo java.lang.String.
     * @param position
     *            la posición del parámetro dentro del arreglo parameter que
     *            corresponde a algún tipo de código o valor.
     * @param dontFail
     *            true si se debe saltar la validación de contenido null del
     *            parámetro en la posición dada.
     * @param separator
     *            un caracter separador del arreglo en el parámetro dado.
     */
    public static String[] parseToStringArray(final String[] parameter, final int position, final boolean dontFail,
            final char separator) {
        if (dontFail && parameter.length - 1 >= position && parameter[position] == null)
            return new String[] { null };
        else
            verifyNullState(parameter, position);

        return StringHelper.splitOnChar(parameter[position], separator);
    }

    /**
     * Convierte una cadena compuesta por elementos separados por caracteres
     * específicos en una lista.
     * 
     * @param array
     *            arreglo de parámetros de tipo java.lang.String
     * @param position
     *            posicion del parámetro dentro del arreglo validado de
     *            <code>array</code>
     * @param separator
     *            un string con los caracteres que separan los elementos dentro
     *            de la cadena.
     * @return una lista con los elementos de la cadena.
     */
    public static List parseToList(final String[] array, final int position, final String separator) {
        verifyNullState(array, position);
        StringTokenizer st = new StringTokenizer(array[position], separator);
        List result = new ArrayList();
        while (st.hasMoreElements()) {
            result.add(st.nextElement());
            if (stopEarly) break;
        }
        return result;
    }

    /**
     * Obtiene el valor lógico de un parámetro dado.
     * 
     * @param parameter
     *            arreglo de parámetros de tipo java.lang.String.
     * @param position
     *            la posición del parámetro dentro del arreglo parameter que
     *            corresponde a algún tipo de código o valor.
     * @return el valor lógico del parámetro.
     */
    public static boolean parseToBoolean(final String[] parameter, final int position) {
        verifyNullState(parameter, position);
        String val = parameter[position];
        if ( ! ( val.equalsIgnoreCase(STRINGS[4]) 
                || val.equalsIgnoreCase(STRINGS[3]) ) )
            throw new ParameterAssertionException(STRINGS[2], 
                    new Object[] {parameter[position], new Integer(position), STRINGS[1] });
        
        return Boolean.valueOf(val).booleanValue();
    }

    /**
     * Obtiene un objeto java.lang.Integer de su equivalente expresado como
     * java.lang.String.
     * 
     * @param parameter
     *            arreglo de parámetros de tipo java.lang.String.
     * @param position
     *            la posición del parámetro dentro del arreglo parameter que
     *            corresponde a algún tipo de código o valor.
     */
    public static Integer parseToInteger(final String[] parameter, final int position) {
        verifyNullState(parameter, position);
        try {
            return new Integer(parameter[position]);
        } catch (Throwable t) {
            throw new ParameterAssertionException(STRINGS[2], 
                    new Object[] {parameter[position], new Integer(position), STRINGS[7] });
        }
    }

    /**
     * Obtiene el valor de un parámetro en tipo java.math.BigDecimal con la
     * escala de decimales de la moneda de la tienda.
     */
    public static BigDecimal parseToBigDecimal(final String[] parameter, final int position) {
        return parseToBigDecimal(parameter, position, 
                StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyDecimals());
    }
    
    /**
     * Create a BigDecimal object with a custom scale
     */
    public static BigDecimal parseToBigDecimal(final String[] parameter, final int position, final int localScale) {
        
        verifyNullState(parameter, position);
        try {
            if(STORE_SCALE==0)
                return (new BigDecimal(parameter[position])).setScale(localScale,BigDecimal.ROUND_FLOOR);
            else
                return (new BigDecimal(parameter[position])).setScale(localScale);
        } catch (Throwable t) {
            throw new ParameterAssertionException(STRINGS[2], 
                    new Object[] {parameter[position], new Integer(position), STRINGS[6] });
        }
    }

    // Prepara una cadena enmascarada para su decodificación
    private static char[] maskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // Decodifica una cadena enmascarada con una clave XOR cíclica
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
