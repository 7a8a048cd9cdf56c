package no.dravivio.common.util;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * Stack built on ArrayList with the top as the last element. All list methods remain public, so
 * callers can bypass push and pop.
 */
public class ArrayStack<E> extends ArrayList<E>
{
	private static final long serialVersionUID = 1410717489147021823L;
	
	/**
	 * Instances come only from newInstance().
	 */
	private ArrayStack() {}

	public static <E> ArrayStack<E> newInstance()
	{
		return new ArrayStack<E>();
	}
	
    /**
     * Pushes an item onto the top of this stack. 
     * @return the item pushed onto the stack.
     */
	public E push(E element)
    {
        super.add(element);
        return element;
    }

	/**
	 * Returns the stack for chaining: pushMore(a).pushMore(b) followed by pop() gives b.
	 */
	public ArrayStack<E> pushMore(E element)
    {
        push(element);
        return this;
    }
	
    /**
     * Removes the object at the top of this stack and returns that 
     * object as the value of this function. 
     * @return  The object at the top of this stack ( the last 
     *          item of the <tt>List</tt> object).
     * @exception  EmptyStackException  if this stack is empty.
     */
    public E pop()
    {
        if (super.isEmpty()) throw new EmptyStackException();
        // The int argument selects remove(int), so this removes by position even when E is
        // Integer.
        return remove(super.size() - 1);
    }

    /**
     * Looks at the object at the top of this stack without removing it 
     * from the stack. 
     * @return  the object at the top of this stack (the last 
     *          item of the <tt>List</tt> object).
     */
    public E peek()
    {
        // On an empty stack get(-1) throws IndexOutOfBoundsException, not EmptyStackException.
        return super.get(super.size() - 1);
    }
    
    /**
     * Returns the 1-based position where an object is on this stack. 
     * If the object <tt>o</tt> occurs as an item in this stack, this 
     * method returns the distance from the top of the stack of the 
     * occurrence nearest the bottom of the stack; the topmost item on the 
     * stack is considered to be at distance <tt>1</tt>. The <tt>equals</tt> 
     * method is used to compare <tt>o</tt> to the 
     * items in this stack. 
     * @param      o   the desired object.
     * @return     the 1-based position from the top of the stack where 
     *             the object is located; the return value <code>-1</code>
     *             indicates that the object is not on the stack.
     */
    public int search(E o)
    {
        int i = super.indexOf(o);
        if (i >= 0) {
            // For [a, b, a] from bottom to top, indexOf(a) is 0 and the result is 3.
            return size() - i;
        }
        return -1;
    }
    
    /**
     * Tests if this stack is empty. 
     * @return  <code>true</code> if and only if this stack contains 
     *          no items; <code>false</code> otherwise.
     */
    public boolean empty()
    {
        return super.isEmpty();
     }

}
