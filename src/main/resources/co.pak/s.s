o
