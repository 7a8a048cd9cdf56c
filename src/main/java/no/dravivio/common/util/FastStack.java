package no.dravivio.common.util;

import java.util.LinkedList;

/**
 * Stack backed by a LinkedList; the list head is the top.
 */
public class FastStack<E>
{
	 private LinkedList<E> list = new LinkedList<E>();
	 
	 private FastStack() {}

	 public static <E> FastStack<E> newInstance()
	 {
		 return new FastStack<E>();
	 }
	 
	 /**
	  * Push a new entry on the "stack"
	  * @param e Entry
	  */
	 public E push(E e) {
	 	list.addFirst(e);
	 	return e;
	 }
	 
     public FastStack<E> pushMore(E e)
     {
         push(e);
         return this;
     }
	 
	 /**
	  * Remove and fetch head of the stack.
	  * @return e, or null if the stack is empty
	  */
	 public E pop() {
	 	// Returns null when empty, so a stored null cannot be told apart from an empty stack.
	 	return list.poll();
	 }
	 
	 /**
	  * Fetch head of the stack without removing it
	  * @return e, or null if the stack is empty
	  */
	 public E peek() {
	 	return list.peek();
	 }
	 
	 /**
	  * Returns the 1-based position where an object is on this stack. If the
	  * object o occurs as an item in this stack, this method returns the
	  * distance from the bottom of the stack of the occurrence nearest the
	  * bottom of the stack; the bottommost item on the stack is considered to
	  * be at distance 1. The equals method is used to compare o to the items
	  * in this stack.
	  */
	 public int search(E e) {
	 	// lastIndexOf finds the occurrence nearest the bottom. After push a, b, a it returns 2,
	 	// giving 3 - 2 = 1.
	 	int i = list.lastIndexOf(e);
	 	if (i >= 0) {
	 		return list.size() - i;
	 	}
	 	return -1;
	 }
	 
	 /**
	  * True if stack is empty
	  */
	 public boolean empty() {
	 	return list.isEmpty();
	 }
}
