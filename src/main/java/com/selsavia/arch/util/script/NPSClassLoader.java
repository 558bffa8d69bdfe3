package com.selsavia.arch.util.script;

import com.selsavia.arch.exception.unrecoverable.ClassDeniedException;

/**
 * Carrega classes para uso nos scripts NPS. Nega o acesso a classes cujo nome
 * começa por um dos pacotes da lista de pacotes inválidos.
 * 
 */
public final class NPSClassLoader extends ClassLoader {

    /**
     * Matched as plain prefixes of the class name, so subpackages and any name that merely starts
     * with one of these strings are refused too.
     */
    private static final String[] INVALID_PACKAGES = {"java.awt", "javax.swing"};

    /**
     * Cria uma nova instância do classloader com o pai passado.
     * 
     * @param parent o pai.
     */
    public NPSClassLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * Cria uma nova instância do classloader com o pai default.
     */
    public NPSClassLoader() {
        super();
    }

    /* (non-Javadoc)
    * @see java.lang.ClassLoader#loadClass(java.lang.String, boolean)
    */
    protected synchronized Class loadClass(String name, boolean resolve) 
    throws ClassNotFoundException {
        
        //Analisando se ha pacotes invalidos
        for(int i=0;i< INVALID_PACKAGES.length;i++){
            if(name.startsWith(INVALID_PACKAGES[i])){
                // Refused before any delegation to the parent; message key 12404 receives the
                // class name.
                throw new ClassDeniedException("12404",new Object[]{name});
            }//END if(name.startsWith(INVALID_PACKAGES[i]))
        }//END for(int i=0;i< INVALID_PACKAGES.length;i++)

        return super.loadClass(name, resolve);
    }
}
